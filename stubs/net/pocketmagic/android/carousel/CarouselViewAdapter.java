/*
 * Stand-in for the carousel library's CarouselViewAdapter (not served by any registry): an endless list of
 * the items' image files, each shown when it exists, a grey box with its name while it does not.
 */
package net.pocketmagic.android.carousel;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class CarouselViewAdapter extends BaseAdapter implements Filterable {
	private final Context context;
	private final ArrayList<CarouselDataItem> todos;
	private ArrayList<CarouselDataItem> items;
	private final int ancho, alto;

	public CarouselViewAdapter(Context context, ArrayList<CarouselDataItem> items, int ancho, int alto) {
		this.context = context;
		this.todos = items;
		this.items = items;
		this.ancho = ancho;
		this.alto = alto;
	}

	@Override
	public int getCount() {
		return items.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return items.isEmpty() ? null : items.get(position % items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarouselDataItem item = (CarouselDataItem) getItem(position);
		View vista;
		if (new File(item.getImgPath()).exists()) {
			ImageView img = new ImageView(context);
			img.setImageBitmap(BitmapFactory.decodeFile(item.getImgPath()));
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			vista = img;
		} else {
			TextView txt = new TextView(context);
			txt.setText(item.toString());
			txt.setGravity(Gravity.CENTER);
			txt.setTextColor(Color.BLACK);
			txt.setBackgroundColor(Color.LTGRAY);
			vista = txt;
		}
		vista.setLayoutParams(new Gallery.LayoutParams(ancho, alto));
		return vista;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence texto) {
				ArrayList<CarouselDataItem> lista = new ArrayList<CarouselDataItem>();
				for (CarouselDataItem item : todos) {
					if (item.toString().contains(texto)) {
						lista.add(item);
					}
				}
				FilterResults r = new FilterResults();
				r.values = lista;
				r.count = lista.size();
				return r;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence texto, FilterResults r) {
				items = (ArrayList<CarouselDataItem>) r.values;
				notifyDataSetChanged();
			}
		};
	}
}
