/*
 * Builds one row per Guia from lista_guiab with the same fields as AdaptadorGuias. Here txtBolsa
 * shows the bag value, and a row turns green when that bag value is non-empty. Each call inflates
 * a new row and ignores convertView, so the green background is only ever set, never cleared.
 */
package com.raltaza.recoleccion;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptadorGuiasB extends ArrayAdapter<Guia> {
	private Context context;
	private ArrayList<Guia> datos;

	public AdaptadorGuiasB(Context context, ArrayList<Guia> datos) {
		super(context, R.layout.lista_guiab, datos); // Aqui tengo que pasar
														// el id de la vista
		this.context = context;
		this.datos = datos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Traer la vista
		// convertir vista en xml

		LayoutInflater inflater = LayoutInflater.from(context);
		View item = inflater.inflate(R.layout.lista_guiab, null);

		// Traer texto del view
		TextView txtGuia = (TextView) item.findViewById(R.id.txtGuia);
		TextView txtUnidades = (TextView) item.findViewById(R.id.txtUnidades);
		TextView txtDestinatario = (TextView) item.findViewById(R.id.txtDestinatario);
		TextView txtBolsa = (TextView) item.findViewById(R.id.txtBolsa);
		TextView txtServicio = (TextView) item.findViewById(R.id.txtServicio);
		TextView txtDiceContener = (TextView) item.findViewById(R.id.txtDiceContener);
		TextView txtFecCaptura = (TextView) item.findViewById(R.id.txtFecCaptura);
		TextView txtFecLeida = (TextView) item.findViewById(R.id.txtFecLeida);

		// setear variables
		txtGuia.setText(datos.get(position).getGuia());
		txtUnidades.setText(datos.get(position).getNum_Unidades());
		txtDestinatario.setText(datos.get(position).getDestinatario());
		// Unlike AdaptadorGuias, this field shows the bag value instead of the read-unit count.
		txtBolsa.setText(datos.get(position).getBolsa());
		txtServicio.setText(datos.get(position).getNomServicio());
		txtDiceContener.setText(datos.get(position).getDiceContener());
		txtFecCaptura.setText(datos.get(position).getFecCaptura());
		txtFecLeida.setText(datos.get(position).getFecLeida());

		// Any non-empty bag value, e.g. a single character, colors the row; a null bag value
		// throws.
		if(!datos.get(position).getBolsa().equals(""))
		{
			item.setBackgroundColor(Color.GREEN);
		}


		return item;
	}

}
