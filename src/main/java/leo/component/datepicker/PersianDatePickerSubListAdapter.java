/*
 * Supplies rows for one picker column from a list of DataHolder entries. It inflates a row layout
 * and reuses recycled rows through a Holder kept in the view tag. Each row shows its entry's value
 * after StringUtils.convertNumberToPersian. The row whose index equals the selected index gets a
 * blue background, and the others alternate between two grays. setSelectedItem changes that index
 * and refreshes the list.
 */
package leo.component.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvelio.mobileapp.R;

import java.util.List;

import leo.utils.constants.ColorPalette;
import leo.utils.string.StringUtils;

public class PersianDatePickerSubListAdapter extends BaseAdapter {

    /**
     * From the adapter's own context.
     */
    private LayoutInflater inflater = null;

    // Member variables
    private List<DataHolder> dataList;
    private Context context;
    /**
     * -1 means nothing is selected, since the picker's indices start at 1.
     */
    private Integer dataIndex = -1;

    public PersianDatePickerSubListAdapter(List<DataHolder> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataList(List<DataHolder> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty here.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        Holder holder;
        // A row is inflated and its views cached only when no recycled view is offered.
        if (v == null) {
            v = inflater.inflate(R.layout.leo_date_picker_sub_list, viewGroup, false);
            holder = new Holder();

            holder.linBackground = v.findViewById(R.id.linBackground);
            holder.txtData = v.findViewById(R.id.txtData);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }


        holder.txtData.setText(StringUtils.convertNumberToPersian(dataList.get(i).getValue()));
        // Selection is matched by entry index, not position, so the picker can pass a day number
        // whatever position it holds in a narrowed list.
        if (dataList.get(i).getIndex().compareTo(dataIndex) == 0) {
            holder.txtData.setBackgroundColor(Color.parseColor(ColorPalette.Blue.Lighten4));
        } else {
            // Even and odd positions get different grays.
            if (i % 2 == 0) {
                holder.txtData.setBackgroundColor(Color.parseColor(ColorPalette.Gray.Lighten4));
            } else {
                holder.txtData.setBackgroundColor(Color.parseColor(ColorPalette.Gray.Lighten3));
            }
        }

        return v;
    }

    /**
     * A null index is ignored, keeping the previous highlight.
     */
    public void setSelectedItem(Integer dataIndex) {
        if (dataIndex != null) {
            this.dataIndex = dataIndex;
            // The list passed in is changed in place: a placeholder entry is added before the
            // first notification and removed before the second, so the list ends as it began.
            dataList.add(new DataHolder(null, null, null));
            notifyDataSetChanged();
            dataList.remove(dataList.size() - 1);
            notifyDataSetChanged();
        }

    }

    private class Holder {
        LinearLayout linBackground;
        TextView txtData;
    }
}
