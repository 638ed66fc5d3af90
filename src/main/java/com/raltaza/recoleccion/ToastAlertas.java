/*
 * Toast whose show(CharSequence) inflates the toast_alertas layout, puts the text in its
 * text_toast view, and shows it for the duration given at construction.
 */
package com.raltaza.recoleccion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastAlertas extends Toast
	{

		  private Context context;

		   public ToastAlertas(Context cont, int duration) 
			   {   
			      super(cont);

			      context = cont;
			      setDuration(duration);
			    }

		  public void show(CharSequence text)
		  	{

		        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		        // A fresh view is inflated on every call and replaces any earlier one.
		        View  vi  = inflater.inflate(R.layout.toast_alertas, null);
		        TextView tv = (TextView)  vi.findViewById(R.id.text_toast);  
			        
		        // The view must be set before super.show() runs.
		        this.setView(vi);
		        tv.setText(text);
		        super.show();
		  	}

	}
