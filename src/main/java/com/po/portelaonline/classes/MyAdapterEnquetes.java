/*
 * An ArrayAdapter that shows a list of ListModel items as rows of two text lines, each item's
 * title above its info.
 */
package com.po.portelaonline.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.po.portelaonline.R;

import java.util.ArrayList;

public class MyAdapterEnquetes extends ArrayAdapter<ListModel> {
    private final Context context;
    /**
     * The same list handed to super, so getView reads exactly the items the adapter was built on.
     */
    private final ArrayList<ListModel> modelsArrayList;


    public MyAdapterEnquetes(Context context, ArrayList<ListModel> modelsArrayList) {
        super(context, R.layout.item_lista_enquete, modelsArrayList);
        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // infla o layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated anew on every call. parent is passed with attachToRoot false, so the
        // row gets its layout params without being added to parent.
        View rowView = inflater.inflate(R.layout.item_lista_enquete, parent, false);
        TextView titleView = (TextView) rowView.findViewById(R.id.enqFirstLine);
        TextView counterView = (TextView) rowView.findViewById(R.id.enqSecondLine);

        //atualiza o texto do titulo e do contador do view
        titleView.setText(modelsArrayList.get(position).getTitle());
        counterView.setText(modelsArrayList.get(position).getInfo());

        return rowView;
    }
}
