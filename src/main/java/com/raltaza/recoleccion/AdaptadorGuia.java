/*
 * Builds one row per GuiaD from lista_guia, filling recipient, address, guide number, city, units,
 * read units, weight and volume. It marks rows whose read units reach the expected units and shows
 * "Si" for validated guides. Every call inflates a new row and fills a fresh ViewHolder that is
 * never stored on the view. The rows carry the 12-character guide numbers built by the
 * ActivityVerGuias query.
 */
package com.raltaza.recoleccion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptadorGuia extends ArrayAdapter<GuiaD> {
	ArrayList<GuiaD> datos = new ArrayList<GuiaD>();
	private Context context;
	String IPProduccion = "203.0.113.10";
	public AdaptadorGuia(Context context, ArrayList<GuiaD> datos) {
		super(context, R.layout.lista_guia, datos); // Aqui tengo que pasar el id
												// de
		// la vista
		this.context = context;
		this.datos = datos;

	}

	static class ViewHolder {
		TextView destinatario;
		TextView direccion;
		TextView guiaN;
		TextView txtUnidades;
		TextView ciudad;
		TextView unidades;
		TextView unidades_leidas;
		TextView peso;
		TextView volumen;
		TextView txtValidada;
		EditText txtPosicionRegistro;
		Button btnEliminar;
	}

	/**
	 * The lint warning is suppressed because convertView is never reused; each call inflates a new
	 * row.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View rowView = inflater.inflate(R.layout.lista_guia, parent, false);

		ViewHolder holder;
		holder = new ViewHolder();
		// Traer texto del view
		holder.destinatario = (TextView) rowView.findViewById(R.id.txtDestinatario);
		holder.direccion = (TextView) rowView.findViewById(R.id.txtDireccion);
		holder.guiaN = (TextView) rowView.findViewById(R.id.txtGuiaN);
		holder.ciudad = (TextView) rowView.findViewById(R.id.txtCiudad);
		holder.unidades = (TextView) rowView.findViewById(R.id.txtUnidades);
		holder.unidades_leidas = (TextView) rowView.findViewById(R.id.txtUnidadesLeidas);
		holder.txtValidada = (TextView) rowView.findViewById(R.id.txtValidada);
		holder.peso = (TextView) rowView.findViewById(R.id.txtPeso);
		holder.volumen = (TextView) rowView.findViewById(R.id.txtVolumen);
		holder.txtPosicionRegistro = (EditText) rowView.findViewById(R.id.txtPosicionRegistro);
		// setear variables
		holder.destinatario.setText(datos.get(position).getDestinatario());
		holder.direccion.setText(datos.get(position).getDireccion());
		holder.guiaN.setText(datos.get(position).getGuia());
		holder.unidades.setText(datos.get(position).getUnidades());
		holder.unidades_leidas.setText(datos.get(position).getUnidadesLeidas());
		holder.ciudad.setText(datos.get(position).getCiudad());
		holder.peso.setText(datos.get(position).getPeso());
		holder.volumen.setText(datos.get(position).getVolumen());
		// Writes the row's list position into an editable field, e.g. the third row shows "2".
		holder.txtPosicionRegistro.setText(position + "");

		String Guia = datos.get(position).getGuia();
		// The guide number is split as 2 + 1 + 9 characters, e.g. "053000001234" gives "05", "3"
		// and "000001234"; a guide shorter than 12 characters throws here.
		String Cod_Regional = Guia.substring(0, 2);
		String Cod_FormaPago = Guia.substring(2, 3);
		String Cons_GuiasU = Guia.substring(3, 12);
		// Both counts must be numeric strings, which the query keeps by replacing nulls with 0;
		// other text throws NumberFormatException.
		Integer unidades_leidas_clase = Integer.parseInt(datos.get(position).getUnidadesLeidas());
		Integer unidades_originales_clase = Integer.parseInt(datos.get(position).getUnidades());

		// Highlights complete or over-read guides, e.g. 3 read of 3 or 4 of 3 turns the row
		// green-yellow, while 2 of 3 keeps the default.
		if (unidades_leidas_clase >= unidades_originales_clase) {
			rowView.setBackgroundColor(Color.rgb(173, 255, 47));
		}

		// The query sends 0 when no validation row exists, so any other value counts as validated;
		// otherwise the label keeps its layout text.
		if (!datos.get(position).getValidada().equals("0")) {
			holder.txtValidada.setText("Si");
		}


		return rowView;
	}
}
