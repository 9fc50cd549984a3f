/*
 * Lists document entries held as MediaModel objects, followed by one extra row used for adding a
 * document. Each document row shows its title, description and a preview taken from its URI, or
 * the add icon when there is no URI yet. Rows are reused through a Holder kept as the view's tag,
 * and setDataList swaps the entries and asks the list to redraw.
 */
package com.syvelio.mobileapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvelio.mobileapp.CureDocumentGrabberActivity;
import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MediaModel;

import java.util.List;

public class DocumentListAdapter extends BaseAdapter {

    /**
     * Typed as CureDocumentGrabberActivity; within this class it only supplies the layout
     * inflater.
     */
    private CureDocumentGrabberActivity context;
    private List<MediaModel> dataList;
    private LayoutInflater inflater = null;

    public DocumentListAdapter(List<MediaModel> dataList, CureDocumentGrabberActivity context) {
        this.dataList = dataList;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the entries and redraws; a null list gives zero rows, with no add row either.
     */
    public void setDataList(List<MediaModel> dataList) {
        this.dataList = dataList;
        this.notifyDataSetChanged();
    }

    // one extra row at the end for adding a new document
    @Override
    public int getCount() {
        // Example: three documents give four rows, positions 0 to 2 for the documents and 3 for
        // the add row.
        return dataList == null ? 0 : dataList.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // The add row has no model behind it, so it returns null.
        return i == dataList.size() ? null : dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        View rowView = view;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.document_list_item_layout, viewGroup, false);

            holder = new Holder();
            holder.txtTitle = rowView.findViewById(R.id.txtTitle);
            holder.txtDescription = rowView.findViewById(R.id.txtDescription);
            holder.imgPreview = rowView.findViewById(R.id.imgPreview);
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        // The position equal to the list size is the add row, which gets a fixed title, no
        // description and the add icon.
        if (i == dataList.size()) {
            holder.txtTitle.setText("عکس اضافه");
            holder.txtDescription.setText("");
            holder.imgPreview.setImageResource(R.drawable.add_document);
        } else {
            holder.txtTitle.setText(dataList.get(i).getTitle());
            holder.txtDescription.setText(dataList.get(i).getDescription());
            // An entry without a URI shows the add icon as its preview; otherwise the image is
            // loaded from the parsed URI string.
            if (dataList.get(i).getUri() == null) {
                holder.imgPreview.setImageResource(R.drawable.add_document);
            } else
                holder.imgPreview.setImageURI(Uri.parse(dataList.get(i).getUri()));
        }

        return rowView;
    }

    private class Holder {
        TextView txtTitle;
        TextView txtDescription;
        ImageView imgPreview;
    }
}
