/*
 * Binds a list of ListModel rows to a ListView. The constructor hands the list and the item layout
 * to ArrayAdapter, which uses them for counts and items, and getView builds a row view for each
 * position and fills its icon, title and info from that position's model.
 */
package com.po.portelaonline.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.po.portelaonline.R;

import java.util.ArrayList;

public class MyAdapter extends ArrayAdapter<ListModel> {
    private final Context context;
    private final ArrayList<ListModel> modelsArrayList;

    public MyAdapter(Context context, ArrayList<ListModel> modelsArrayList) {
        super(context, R.layout.item_lista_noticia, modelsArrayList);
        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // infla o layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row view. Passing false keeps the inflater from adding it to
        // parent, because the ListView adds the returned view itself.
        View rowView = inflater.inflate(R.layout.item_lista_noticia, parent, false);
        ImageView imgView = (ImageView) rowView.findViewById(R.id.icon);
        TextView titleView = (TextView) rowView.findViewById(R.id.firstLine);
        TextView infoView = (TextView) rowView.findViewById(R.id.secondLine);

        // atualiza a imagem, o titulo e a informacao do view
        imgView.setImageDrawable(modelsArrayList.get(position).getIcon());
        // position indexes the same list that was passed to super, so each model matches the row
        // the ListView asks for.
        titleView.setText(modelsArrayList.get(position).getTitle());
        infoView.setText(modelsArrayList.get(position).getInfo());

        return rowView;
    }
}
