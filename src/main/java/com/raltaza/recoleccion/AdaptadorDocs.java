package com.raltaza.recoleccion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptadorDocs extends ArrayAdapter<Docs> {
	private Context context;
	private ArrayList<Docs> datos;

	public AdaptadorDocs(Context context, ArrayList<Docs> datos) {
		super(context, R.layout.lista_docs, datos); // Aqui tengo que pasar el id de la vista
		this.context = context;
		this.datos = datos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Traer la vista
		// convertir vista en xml

		LayoutInflater inflater = LayoutInflater.from(context);
		View item = inflater.inflate(R.layout.lista_docs, null);

		// Traer texto del view
		TextView txtDocumento = (TextView) item.findViewById(R.id.txtDocumento);
		TextView txtUnidades = (TextView) item.findViewById(R.id.txtUnidades);
		
		// setear variables
		txtDocumento.setText(datos.get(position).getNum_Documento());
		txtUnidades.setText(datos.get(position).getNum_Unidades());

	

		return item;
	}
}
