/*
 * Builds one list row per GuiaD, showing recipient, address, guide, units and city, with plus,
 * minus and complete buttons that change a per-row read count. Each button updates the count and
 * colour stored on the GuiaD in datos and repaints the units field. When the guide splits into
 * numeric parts, the button also sends a T-SQL batch to WebServiceGenerico at the host read from
 * the "empleado" preferences, inserting or adjusting that day's row for the user and guide. The
 * next getView call paints the row from the stored colour, so the handlers and the redraw share
 * state only through GuiaD.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptadorGuiasD extends ArrayAdapter<GuiaD>{
	
	/**
	 * Replaced in the constructor by the caller's list; getView and every handler index into it,
	 * so colour and count changes land on the caller's GuiaD objects.
	 */
	ArrayList<GuiaD> datos = new ArrayList<GuiaD>();
    /**
     * Default host, kept only when the "direccion" preference is missing.
     */
    String IPProduccion="203.0.113.10";
	public final static String PLACA="com.raltaza.operaciones.placa";
	public final static String MC="com.raltaza.operaciones.mc";
	public final static String GUIAMC="com.raltaza.operaciones.guiamc";
	public final static String RV="com.raltaza.operaciones.rv";
	public final static String R1="com.raltaza.operaciones.r1";
	public final static String R2="com.raltaza.operaciones.r2";
	public final static String REG_MC="com.raltaza.operaciones.reg_mc";
	public final static String CANT_MC="com.raltaza.operacion.cant_mc";
	private Context context;
	/**
	 * Holds the views found for one row; getView builds a fresh holder for every row.
	 */
	static class ViewHolder {
		 TextView destinatario;
		 TextView direccion;
		 TextView guia;
		 TextView guiaN;
		 TextView unidades;
		 TextView mc;
		 TextView reg_mc;
		 TextView ciudad;
		 EditText txtUnidadesLeidas;
		 EditText txtPosicionRegistro;
		 TextView ruta;
		 TextView rv;
		 Button btnMas;
		 Button btnMenos;
		 Button btnCompleto;
	}
	/**
	 * The context must be an Activity, because getView casts it to get the inflater.
	 */
	public AdaptadorGuiasD(Context context, ArrayList<GuiaD> datos) {
		super(context, R.layout.lista_guia_des, datos);
		this.context = context;
		this.datos = datos;
		IPProduccion = context.getSharedPreferences("empleado", Context.MODE_PRIVATE).getString("direccion", IPProduccion);
	}

	// Duplica las comillas simples para usar el valor dentro de un literal SQL
	private static String escaparSQL(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	// Comprueba que el valor sea un entero para usarlo sin comillas dentro del SQL
	private static boolean esNumero(Object valor) {
		return valor != null && String.valueOf(valor).matches("-?\\d+");
	}

	/**
	 * Inflates a new row on every call and ignores convertView, so no recycled row carries stale
	 * state; all state comes from GuiaD.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		View rowView = inflater.inflate(R.layout.lista_guia_des, parent, false);

		ViewHolder holder = new ViewHolder();


	   		holder.destinatario = (TextView) rowView.findViewById(R.id.txtDestinatario);
	   		holder.direccion = (TextView) rowView.findViewById(R.id.txtDireccion);
	   		holder.guia = (TextView) rowView.findViewById(R.id.txtGuia);
	   		holder.guiaN = (TextView) rowView.findViewById(R.id.txtGuiaN);
	   		holder.unidades = (TextView) rowView.findViewById(R.id.txtUnidades);
	   		holder.ciudad = (TextView) rowView.findViewById(R.id.txtCiudad);
	   		holder.ruta = (TextView) rowView.findViewById(R.id.txtRuta);  

			holder.txtUnidadesLeidas = (EditText) rowView.findViewById(R.id.txtUnidadesLeidas);
			holder.txtPosicionRegistro = (EditText) rowView.findViewById(R.id.txtPosicionRegistro);
	   		
	   		holder.destinatario.setText(datos.get(position).getDestinatario());
	   		holder.direccion.setText(datos.get(position).getDireccion());
	   		holder.guia.setText(datos.get(position).getGuia());
	   		// Shows characters 8 to 11 of the guide, e.g. "ABCDEFGHIJKL" gives "IJKL"; a guide
	   		// shorter than 12 characters throws here.
	   		holder.guiaN.setText(datos.get(position).getGuia().substring(8,12));
			holder.unidades.setText(datos.get(position).getUnidades());
	   		holder.ciudad.setText(datos.get(position).getCiudad());
			holder.txtUnidadesLeidas.setText(datos.get(position).getUnidadesLeidas());
			// The row's index is written into this field so the handlers can read it back and find
			// their GuiaD.
			holder.txtPosicionRegistro.setText(position + "");

			final String Guia=datos.get(position).getGuia();
			// The guide is split by position, e.g. "123456789012" gives Cod_Regional "12",
			// Cod_FormaPago "3" and Cons_GuiasU "456789012".
			final String Cod_Regional=Guia.substring(0,2);
			final String Cod_FormaPago=Guia.substring(2,3);
			final String Cons_GuiasU=Guia.substring(3,12);
			// The three parts are concatenated into SQL without quotes, so SQL is only built when
			// all three are digit strings.
			final boolean guiaNumerica=esNumero(Cod_Regional) && esNumero(Cod_FormaPago) && esNumero(Cons_GuiasU);
			// Parsed at draw time for the final background check only; non-integer text throws
			// NumberFormatException.
			final Integer unidades_leidas_clase=Integer.parseInt(datos.get(position).getUnidadesLeidas());
			final Integer unidades_originales_clase=Integer.parseInt(datos.get(position).getUnidades());

			holder.btnMas = (Button) rowView.findViewById(R.id.btnMas);
				holder.btnMas.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The button's parent must be a LinearLayout that also holds the position and
					// units-read fields.
					LinearLayout fila = (LinearLayout) v.getParent();
					Integer unidades_leidas = Integer.parseInt(datos.get(position).getUnidadesLeidas());
					Integer unidades_originales = Integer.parseInt(datos.get(position).getUnidades());
					int posicion = Integer.parseInt(((EditText) fila.findViewById(R.id.txtPosicionRegistro)).getText().toString());
					GuiaD guia = datos.get(posicion);

					// Starts from the stored count if one exists, else from the loaded units read;
					// e.g. loaded "3" with no count becomes 4 after one press.
					Integer count;
					if (guia.getCount() != null)
						count = guia.getCount();
					else
						count = unidades_leidas;

					count = count + 1;
					guia.setCount(count);
					((EditText) fila.findViewById(R.id.txtUnidadesLeidas)).setText("" + count);

					// Reaching or passing the original units paints blue, otherwise gray; the
					// colour is stored so getView repaints the row the same way.
					if(count>=unidades_originales) {
						((EditText) fila.findViewById(R.id.txtUnidadesLeidas)).setBackgroundColor(Color.BLUE);
						guia.setColor("blue");
					}else {
						((EditText) fila.findViewById(R.id.txtUnidadesLeidas)).setBackgroundColor(Color.GRAY);
						guia.setColor("gray");
					}

				// The local count change stays even when no SQL is sent; the id must also be
				// numeric because it goes unquoted into the insert.
				if (!guiaNumerica || !esNumero(datos.get(position).getId()))
					return;

				String strSQLGrabar;

					// If no row exists for this user, guide and today's date (style 103), the
					// batch inserts one with one unit and the current time (style 108), storing
					// the original units in Num_UnidadesR; otherwise it adds one to num_unidades,
					// treating null as 0.
					strSQLGrabar =" if not exists(select * from central.dbo.T0400223 where cod_usr_mod='" + escaparSQL(datos.get(position).getCodUsrMod()) + "' and Cod_Regional=" + Cod_Regional + " and cod_formaPago=" + Cod_FormaPago + " and cons_GuiasU=" + Cons_GuiasU + " and fec_captura=convert(nvarchar(10),getdate(),103)) ";
					strSQLGrabar+=" begin ";
					strSQLGrabar+=" insert into central.dbo.T0400223 (Id,Fec_Captura,Cod_Usr_Mod,Cod_Regional,Cod_FormaPago,Cons_GuiasU,Num_Unidades,Hora,Num_UnidadesR) ";
					strSQLGrabar+=" values(" + datos.get(position).getId() + ",convert(nvarchar(10),getdate(),103),'" + escaparSQL(datos.get(position).getCodUsrMod()) + "'," + Cod_Regional + "," + Cod_FormaPago + "," + Cons_GuiasU + ",1,convert(nvarchar(10),getdate(),108)," + unidades_originales + ")";
					strSQLGrabar+=" end ";
					strSQLGrabar+=" else ";
					strSQLGrabar+=" begin ";
					strSQLGrabar+=" update central.dbo.T0400223 set num_unidades=isnull(num_unidades,0) + 1" ;
					strSQLGrabar+=" where fec_captura=convert(nvarchar(10),getdate(),103) and cod_usr_mod='" + escaparSQL(datos.get(position).getCodUsrMod()) + "' and Cod_Regional=" + Cod_Regional + " and cod_formaPago=" + Cod_FormaPago + " and cons_GuiasU=" + Cons_GuiasU;
					strSQLGrabar+=" end ";

					WebServiceGenerico miWebService=new WebServiceGenerico();
					miWebService.RespuestaWS(IPProduccion, strSQLGrabar);
				}
			});

	   		
	   		holder.btnMenos = (Button) rowView.findViewById(R.id.btnMenos);

	   		holder.btnMenos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					LinearLayout fila = (LinearLayout) v.getParent();
					Integer unidades_leidas = Integer.parseInt(datos.get(position).getUnidadesLeidas());
					Integer unidades_originales = Integer.parseInt(datos.get(position).getUnidades());
					int posicion = Integer.parseInt(((EditText) fila.findViewById(R.id.txtPosicionRegistro)).getText().toString());
					GuiaD guia = datos.get(posicion);

					Integer count;
					if (guia.getCount() != null)
						count = guia.getCount();
					else
						count = unidades_leidas;

					// Pressing at zero gives -1 and returns before anything is stored or sent, so
					// the count never goes negative.
					count = count - 1;
					if (count < 0)
						return;
					guia.setCount(count);

					if (count >= 0) {
						((EditText) fila.findViewById(R.id.txtUnidadesLeidas)).setText("" + count);
					}

					// Only an update is sent; if no row exists for today it changes nothing on the
					// server.
					if (count >= 0 && guiaNumerica) {
						String strSQLGrabar;
						strSQLGrabar =" update central.dbo.T0400223 set num_unidades=num_unidades-1";
						strSQLGrabar+=" where Fec_Captura=convert(nvarchar(10),getdate(),103) and cod_usr_mod='" + escaparSQL(datos.get(position).getCodUsrMod()) + "' and Cod_Regional=" + Cod_Regional + " and cod_formaPago=" + Cod_FormaPago + " and cons_GuiasU=" + Cons_GuiasU;
						WebServiceGenerico miWebService=new WebServiceGenerico();
						miWebService.RespuestaWS(IPProduccion, strSQLGrabar);
					}


					// Dropping below the original units paints white; at or above, the earlier
					// colour stays.
					if(count<unidades_originales) {
						((EditText) fila.findViewById(R.id.txtUnidadesLeidas)).setBackgroundColor(Color.WHITE);
						guia.setColor("white");

					}
				}
			});

			holder.btnCompleto= (Button) rowView.findViewById(R.id.btnCompleto);
			holder.btnCompleto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout fila = (LinearLayout) v.getParent();

					Integer unidades_leidas = Integer.parseInt(datos.get(position).getUnidadesLeidas());
					Integer unidades_originales = Integer.parseInt(datos.get(position).getUnidades());
					int posicion = Integer.parseInt(((EditText) fila.findViewById(R.id.txtPosicionRegistro)).getText().toString());
					GuiaD guia = datos.get(posicion);
					// The previous count is ignored and set to the original units, e.g. 5 units
					// gives count 5 and num_unidades=5 on the server.
					Integer count = guia.getCount();
					count = unidades_originales;
					guia.setCount(count);
					((EditText) fila.findViewById(R.id.txtUnidadesLeidas)).setText("" + count);

					if (guiaNumerica) {
						String strSQLGrabar;
						strSQLGrabar =" update central.dbo.T0400223 set num_unidades=" + count;
						strSQLGrabar+=" where Fec_Captura=convert(nvarchar(10),getdate(),103) and cod_usr_mod='" + escaparSQL(datos.get(position).getCodUsrMod()) + "' and Cod_Regional=" + Cod_Regional + " and cod_formaPago=" + Cod_FormaPago + " and cons_GuiasU=" + Cons_GuiasU;
						WebServiceGenerico miWebService=new WebServiceGenerico();
						miWebService.RespuestaWS(IPProduccion, strSQLGrabar);
					}

					// Green is stored even when no SQL was sent; getView then shows the original
					// units instead of the count.
					guia.setColor("green");
				}
			});
				

		rowView.setTag(holder);


		final GuiaD guia=datos.get(position);
		holder.btnMas.setTag(holder);

		// getColor must not return null here; the stored colour picks both the field and row
		// backgrounds on redraw.
		if(guia.getColor().equals("blue")){
			holder.txtUnidadesLeidas.setBackgroundColor(Color.BLUE);
			rowView.setBackgroundColor(Color.GRAY);
			holder.txtUnidadesLeidas.setText("" + guia.getCount());
		}else if(guia.getColor().equals("white")) {
			holder.txtUnidadesLeidas.setBackgroundColor(Color.WHITE);
			rowView.setBackgroundColor(Color.WHITE);
			holder.txtUnidadesLeidas.setText("" + guia.getCount());
		}else if(guia.getColor().equals("gray")){
			holder.txtUnidadesLeidas.setBackgroundColor(Color.GRAY);
			rowView.setBackgroundColor(Color.GRAY);
			holder.txtUnidadesLeidas.setText("" + guia.getCount());

		}else if(guia.getColor().equals("green")){
			holder.txtUnidadesLeidas.setBackgroundColor(Color.GRAY);
			rowView.setBackgroundColor(Color.GREEN);
			// Green rows show the original units rather than the stored count.
			holder.txtUnidadesLeidas.setText("" + guia.getUnidades());
		} else if (guia.getColor().equals("red")) {
			// Red only changes the row background and keeps the text set earlier.
			rowView.setBackgroundColor(Color.RED);
		}else{
			// Any other colour shows the units read as loaded.
			holder.txtUnidadesLeidas.setText("" + guia.getUnidadesLeidas());
		}

		// Compares the loaded strings, not the button count, and overrides any colour with
		// yellow-green when reads reach the originals, e.g. 5 of 5.
		if(unidades_leidas_clase >= unidades_originales_clase)
			rowView.setBackgroundColor(Color.rgb(173, 255, 47));

		return rowView;
	}
}
