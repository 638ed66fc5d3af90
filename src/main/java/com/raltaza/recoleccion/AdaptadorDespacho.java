/*
 * Builds one row view per Despacho from lista_van_despacho, showing plate, regional list and
 * state. Processed dispatches get a light green background, and the item icon is made visible when
 * the photo flag reads "No". A new row is inflated on every call and convertView is ignored, so no
 * color or visibility carries over between positions.
 */
package com.raltaza.recoleccion;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptadorDespacho extends ArrayAdapter<Despacho> {
	private Context context;
	private ArrayList<Despacho> datos;

	public AdaptadorDespacho(Context context, ArrayList<Despacho> datos) {
		super(context, R.layout.lista_van_despacho, datos); // Aqui tengo que
															// pasar el id de
															// la vista
		this.context = context;
		this.datos = datos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Traer la vista
		// convertir vista en xml

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating fresh each time is why the highlight and icon are only ever set, never reset
		// in an else branch.
		View item = inflater.inflate(R.layout.lista_van_despacho, null);

		// Traer texto del view
		TextView txtPlaca = (TextView) item.findViewById(R.id.txtPlaca);
		TextView txtCadRegs = (TextView) item.findViewById(R.id.txtCadRegs);
		TextView txtEstado = (TextView) item.findViewById(R.id.txtEstado);
		ImageView img = (ImageView) item.findViewById(R.id.item_icon);
		// setear variables
		txtCadRegs.setText(datos.get(position).getCadRegionales());
		txtPlaca.setText(datos.get(position).getPlaca());
		txtEstado.setText(datos.get(position).getEstado());

		// Any non-empty processed mark, not a specific value, triggers the highlight; a null mark
		// throws.
		if (!datos.get(position).getMcaProcesado().equals("")) {
			item.setBackgroundColor(Color.rgb(202, 255, 112));
		}
		// Exact match on "No"; any other text leaves the icon at its layout visibility.
		if (datos.get(position).getFoto().toString().equals("No")) {
			img.setVisibility(View.VISIBLE);
		}

		return item;
	}
}
