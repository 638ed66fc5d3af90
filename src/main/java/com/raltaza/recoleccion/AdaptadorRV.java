/*
 * Shows one row per RV, filling the relation number, guide count, units and destination text views
 * from the RV getters at that position.
 */
package com.raltaza.recoleccion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptadorRV extends ArrayAdapter<RV>{
	
		private Context context;
	    private ArrayList<RV> datos;
	    public AdaptadorRV(Context context, ArrayList<RV> datos) {
	        super(context,R.layout.lista_rvs, datos);
	        this.context = context; 
	        this.datos = datos;
	    }
	   
	    @Override
	    public View getView(int position, View view, ViewGroup viewGroup) { 
	          // Inflates a new view on every call without a parent and ignores the recycled view,
	          // so layout parameters from the list are not applied to the row's root.
	          View item = LayoutInflater.from(context).inflate(R.layout.lista_rvs, null);
	          	TextView txtNumRelacionV = (TextView) item.findViewById(R.id.txtNumRelacionV);   
	          	TextView txtGuias = (TextView) item.findViewById(R.id.txtGuias);
	          	TextView txtUnidades = (TextView) item.findViewById(R.id.txtUnidades);
	          	TextView txtDestino = (TextView) item.findViewById(R.id.txtDestino);

	          	txtNumRelacionV.setText(datos.get(position).getNum_RelacionV());
	          	txtGuias.setText(datos.get(position).getNum_Guias());
	          	txtUnidades.setText(datos.get(position).getNum_Unidades());
	          	txtDestino.setText(datos.get(position).getDestino());
				 	    
	        return(item);						 
	    }
	}
