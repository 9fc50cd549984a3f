/*
 * Checks the health-insurance screens opened from the home screen: the insured list with its rows,
 * recycled views and refresh, the details screen's tabs, and the delete and edit actions on
 * returned requests. Every test starts from insuredList(), opens details through details(list,
 * index) and reads tabs by index: tab 4 holds returned requests and tab 5 those under review.
 * Server data is edited in place between steps to steer what the next call returns.
 */
package com.syvelio.mobileapp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvelio.mobileapp.adapter.InsuredListAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import leo.utils.string.StringUtils;

import static org.junit.Assert.assertEquals;

/**
 * Health insurance: the insured persons of the home screen's CURE policy, their details tabs and
 * their claim requests.
 */
public class CureTest extends CureTestBase {

    @Test
    public void insuredListShowsTheMainInsuredAndTheFamilyWithPhotosAndRefreshes() throws Exception {
        InsuredListActivity list = insuredList();
        assertEquals("علی رضایی", text(list, R.id.txtName));
        final ListView people = (ListView) list.findViewById(R.id.lstInsuredList);
        assertEquals(3, people.getAdapter().getCount());
        View main = row(people, 0);
        assertEquals("علی رضایی", ((TextView) main.findViewById(R.id.txtName)).getText().toString());
        assertEquals("IR820540102680020817909002", ((TextView) main.findViewById(R.id.txtIBAN)).getText().toString());
        // The main insured and the third person show a photo frame. The wife's row hides it and
        // shows the related-insured icon instead.
        assertEquals(View.VISIBLE, main.findViewById(R.id.frmPhoto).getVisibility());
        View wife = row(people, 1);
        assertEquals("همسر", ((TextView) wife.findViewById(R.id.txtRelation)).getText().toString());
        assertEquals(View.GONE, wife.findViewById(R.id.frmPhoto).getVisibility());
        assertEquals(View.VISIBLE, wife.findViewById(R.id.imgRelatedInsured).getVisibility());
        assertEquals(View.VISIBLE, row(people, 2).findViewById(R.id.frmPhoto).getVisibility());
        // The insured list is requested with the main insured's national code.
        assertEquals("0012345678", server.last("GetInsuredInfo").param("NationalCode"));
        // Recycled rows: the wife's icon row shows a photo alone, and a row no longer selected loses its shade.
        assertEquals(View.GONE, people.getAdapter().getView(0, row(people, 1), people).findViewById(R.id.imgRelatedInsured).getVisibility());
        assertEquals(View.GONE, people.getAdapter().getView(2, row(people, 1), people).findViewById(R.id.imgRelatedInsured).getVisibility());
        InsuredListAdapter adapter = (InsuredListAdapter) people.getAdapter();
        adapter.setSelected(1);
        View selected = row(people, 1);
        adapter.setSelected(-1);
        // Row 1 is shaded while selected. After clearing with -1, rebinding that same view must
        // reset its background to #fafafa.
        assertEquals(Color.parseColor("#fafafa"), ((ColorDrawable) adapter.getView(1, selected, people).getBackground()).getColor());

        // A child added to the server data appears only after onRefresh reloads, giving four rows.
        server.data.getJSONArray("cureInsured").put(new JSONObject().put("NationalCode", "0067891234").put("MainInsured", "0012345678")
                .put("FirstName", "نازنین").put("LastName", "رضایی").put("Relation", "فرزند"));
        list.onRefresh();
        waitFor(() -> people.getAdapter().getCount() == 4);
    }

    @Test
    public void detailsShowTheFourListsFromOneCallAndTheRequestTabsWithBadges() throws Exception {
        InsuredListActivity list = insuredList();
        final CureDetailsActivity ali = details(list, 0);
        assertEquals("علی رضایی", text(ali, R.id.txtName));
        assertEquals(2, tab(ali, 0).getAdapter().getCount());
        assertEquals(2, tab(ali, 1).getAdapter().getCount());
        ListView credit = tab(ali, 2);
        assertEquals(3, credit.getAdapter().getCount());
        View visit = row(credit, 0);
        assertEquals(StringUtils.formatSimpleMoney("8800000"), ((TextView) visit.findViewById(R.id.txtCredit)).getText().toString());
        assertEquals(1, tab(ali, 3).getAdapter().getCount());
        // Tabs 0 to 3 all come from a single GetInsuredDetails request.
        assertEquals(1, server.requests.stream().filter(r -> r.name.equals("GetInsuredDetails")).count());
        // The request tabs load separately from the details call, so they are awaited.
        waitFor(() -> tab(ali, 5).getAdapter() != null);
        assertEquals(2, tab(ali, 4).getAdapter().getCount());
        assertEquals(1, tab(ali, 5).getAdapter().getCount());
        ViewPager pager = (ViewPager) ali.findViewById(R.id.pager);
        // Page titles show each tab's count in Persian digits.
        assertEquals("درخواست های برگشتی (۲)", pager.getAdapter().getPageTitle(4));
        assertEquals("درخواست های در حال بررسی (۱)", pager.getAdapter().getPageTitle(5));

        final CureDetailsActivity wife = details(list, 1);
        assertEquals(1, tab(wife, 0).getAdapter().getCount());
        waitFor(() -> "درخواست های برگشتی (۰)".equals(((ViewPager) wife.findViewById(R.id.pager)).getAdapter().getPageTitle(4)));
        // Tabs 1, 3, 4 and 5 are empty for the wife, so each hides its list and shows linInfo
        // instead.
        for (int i : new int[]{1, 3, 4, 5}) {
            assertEquals(View.GONE, tab(wife, i).getVisibility());
            assertEquals(View.VISIBLE, wife.getFragment(i).getView().findViewById(R.id.linInfo).getVisibility());
        }
    }

    @Test
    public void deletingAReturnedRequestAsksThenShowsTheServersMessageAndReloads() throws Exception {
        final CureDetailsActivity details = details(insuredList(), 0);
        final ListView returned = tab(details, 4);
        waitFor(() -> returned.getAdapter() != null);
        // Row 1 is request 140300202, menu item 1 is delete, and btnFirst confirms it.
        returned.performItemClick(null, 1, 1);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grdMenu)).performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFirst).performClick();
        waitForToast("درخواست 140300202 حذف شد");
        assertEquals("140300202", server.last("deleteLoss").json().getString("trackCode"));
        // The list reloads after the delete and keeps only 140300201.
        waitFor(() -> returned.getAdapter().getCount() == 1);
        assertEquals("140300201", ((JSONObject) returned.getAdapter().getItem(0)).getString("trackingCode"));
    }

    @Test
    public void editingAReturnedRequestOpensItsFormAndARequestUnderReviewOnlyTellsSo() throws Exception {
        final CureDetailsActivity details = details(insuredList(), 0);
        final ListView returned = tab(details, 4);
        waitFor(() -> returned.getAdapter() != null);
        returned.performItemClick(null, 0, 0);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grdMenu)).performItemClick(null, 0, 0);
        // btnSecond opens the form at once. The editing test in CureClaimTest takes btnFirst,
        // which downloads the photos first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSecond).performClick();
        CureDocumentGrabberActivity form = next(details, CureDocumentGrabberActivity.class);
        assertEquals("مدارک ویزیت", text(form, R.id.txtName));
        // The amount is shown grouped and the date in Jalali form. The expert's remark appears
        // beside the owner's comment.
        assertEquals("850,000", text(form, R.id.txtAmount));
        assertEquals("1403/05/03", text(form, R.id.txtDate));
        assertEquals("ویزیت متخصص قلب", text(form, R.id.txtComment));
        assertEquals("تصویر صورت حساب خوانا نیست", text(form, R.id.txtExpertComment));

        final ListView review = tab(details, 5);
        waitFor(() -> review.getAdapter() != null);
        // A request under review refuses editing with a toast and opens no form.
        review.performItemClick(null, 0, 0);
        assertEquals("درخواست قابل ویرایش نیست", toastText());
    }

    @Test
    public void deleteRefusedByTheServerShowsItsMessageAndTheRequestMovesUnderReview() throws Exception {
        final CureDetailsActivity details = details(insuredList(), 0);
        final ListView returned = tab(details, 4);
        waitFor(() -> returned.getAdapter() != null);
        returned.performItemClick(null, 1, 1);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grdMenu)).performItemClick(null, 1, 1);
        // Making the row not editable after the menu opens but before confirming leads the server
        // to refuse the delete.
        server.row("cureRequests", "trackingCode", "140300202").put("isEditable", false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFirst).performClick();
        waitForToast("درخواست در حال بررسی قابل حذف نیست");
        // The reload then moves 140300202 from returned to under review, leaving one returned
        // request.
        waitFor(() -> tab(details, 5).getAdapter().getCount() == 2);
        assertEquals(1, returned.getAdapter().getCount());
    }
}
