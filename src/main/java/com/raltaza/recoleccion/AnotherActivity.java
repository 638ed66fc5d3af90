/*
 * Lets a user photograph a fixed set of slots for one record named by intent extras, review the
 * slots in a carousel, and upload them to a REST endpoint. onCreate reads the user code, server
 * host and version from shared preferences, builds one carousel item per slot at
 * pathFoto/saved_images/idFoto_n.jpeg, and wires the three buttons. Selecting a carousel item sets
 * nameFoto. When the camera returns, onActivityResult compresses the fixed scratch file under that
 * name, so the slot selected at that moment receives the picture. Sending runs UploadImages off
 * the UI thread: it posts each existing slot file as Base64 JSON, records every upload with a SQL
 * insert sent through WebServiceGenerico, and shows the replies in a dialog whose Ok clears the
 * photos and leaves the screen.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.pocketmagic.android.carousel.AppUtils;
import net.pocketmagic.android.carousel.CarouselDataItem;
import net.pocketmagic.android.carousel.CarouselView;
import net.pocketmagic.android.carousel.CarouselViewAdapter;
import net.pocketmagic.android.carousel.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnotherActivity extends Activity implements AdapterView.OnItemSelectedListener,TextWatcher {
	
	/**
	 * Three things must agree with this count: the carousel slots built in onCreate, the bound of
	 * the upload loop, and the maximum of the progress dialog.
	 */
	private static final int nFotos=3;	 //colocar aqui el nro total de fotos a tomar.
	
	Singleton m_Inst =  Singleton.getInstance();	
	CarouselView coverFlow;
	Button btnFoto;
	Button btnSend;
	Button btnBorrarFotos;
	CarouselViewAdapter m_carouselAdapter=null;
	/**
	 * onActivityResult matches this code to recognise a returning camera capture.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 524; 
	int nFoto=0;
	/**
	 * onCreate replaces this with the app's internal files directory. Carousel items and uploads
	 * read photos from its saved_images subfolder, and the delete button clears this directory.
	 */
	String pathFoto="";
	/**
	 * Kept in step with the selected carousel slot. onActivityResult passes it to the compressor
	 * as the output name, and enviarFoto appends ".jpeg" to it.
	 */
	String nameFoto="Foto_1";
	int ixFoto=0;	
	
	String idProceso="Foto";
	/**
	 * Prefix of every slot file name. With the default "Foto", the slots are Foto_1.jpeg to
	 * Foto_3.jpeg.
	 */
	String idFoto="Foto";	           
	String proceso="";
	String subproceso;
	String nombreFoto="";
	String fecProceso="";
	/**
	 * Loop counter of the upload, written on the background thread. It runs from 1 to nFotos, and
	 * the value published to the dialog is one less than it.
	 */
	private int mProgressStatus = 0;
	
	String codigo;
	String direccion;
	String version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		// A missing key yields "". The host feeds both the upload URL and the web service calls,
		// and the code and version are written into each SQL insert.
		SharedPreferences detalleEmpleado=getSharedPreferences("empleado", Context.MODE_PRIVATE);		
		
		codigo =(detalleEmpleado.getString("codigo", ""));
		direccion =(detalleEmpleado.getString("direccion", ""));	
		version=(detalleEmpleado.getString("version_android",""));
	    
		ActionBar ab=getActionBar();
		 
		//detecta el path donde se guardaran las imagenes
		pathFoto=this.getFilesDir().getAbsolutePath();
		
		
		// Each extra has the same rule: if it is present but null, a timestamp takes its place. If
		// it is absent, the field keeps its initial value, and subproceso then stays null because
		// it has no initializer.
		if (getIntent().hasExtra("IDPROCESO")) {			
			idProceso=getIntent().getStringExtra("IDPROCESO");
			if(idProceso==null){
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());				
				idProceso=timeStamp;
			}
		}
		
		if (getIntent().hasExtra("IDX")) {			
			idFoto=getIntent().getStringExtra("IDX");
			if(idFoto==null){
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());				
				idFoto=timeStamp;
			}
		}
			
		if (getIntent().hasExtra("PROCESO")) {
			proceso=getIntent().getStringExtra("PROCESO");
			if(proceso==null){
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());				
				proceso=timeStamp;
			}
		}
			
		
		if (getIntent().hasExtra("SUBPROCESO")) {				
			subproceso=getIntent().getStringExtra("SUBPROCESO");
			if(subproceso==null){
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());				
				subproceso=timeStamp;
			}
		}
		
		// Unlike the other fallbacks, this one uses a date-only pattern with no time part, because
		// the value later becomes the "F"-prefixed first folder of the upload path.
		if (getIntent().hasExtra("FECPROCESO")) {				
			fecProceso=getIntent().getStringExtra("FECPROCESO");
			if(fecProceso==null){
				String timeStamp = new SimpleDateFormat("yyyyMMdd").format(new Date());				
				fecProceso=timeStamp;
			}			
		}
		
		
		ab.setTitle(Html.fromHtml("<font color='#ffffff';size='26pt'>Tomar fotografias "+proceso+" - "+subproceso+" - "+idFoto+" </font>"));
		
		nFoto=1;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Singleton.getInstance().InitGUIFrame(this);
		final int nSpace=m_Inst.Scale(8);
		final RelativeLayout panel = new RelativeLayout(this);
		panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		panel.setPadding(nSpace, nSpace, nSpace, nSpace);		
		panel.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFFFFFFFF,0xFF888888}));
		
		
		setContentView(panel);		
		
		// One item is created per slot whether or not its file exists. For example, idFoto "A7"
		// gives the paths pathFoto/saved_images/A7_1.jpeg through A7_3.jpeg.
		ArrayList<CarouselDataItem> Docus =new ArrayList<CarouselDataItem>();		
		int i=0;
		for(i=1;i<=nFotos;i++){				
			CarouselDataItem docu=new CarouselDataItem(pathFoto+ "/saved_images/"+idFoto+"_"+i+".jpeg", 0, idFoto+"_"+i);
			Docus.add(docu);									
		}
		
		
		btnFoto = new Button(this);
		btnFoto.setText("Tomar Foto");
		// The buttons share the top edge: take-photo is centred, send is at the right, and delete
		// is at the left.
		AppUtils.AddView(panel, btnFoto, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[][] { {
			RelativeLayout.CENTER_HORIZONTAL
		},{
			RelativeLayout.ALIGN_PARENT_TOP
		} }, -1, -1);
		btnFoto.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
					tomarFoto(v);
			}			
		});
		btnSend = new Button(this);
		btnSend.setText("Enviar Fotos");
		AppUtils.AddView(panel, btnSend, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[][] { {
			RelativeLayout.ALIGN_PARENT_RIGHT
		},{
			RelativeLayout.ALIGN_PARENT_TOP
		} }, -1, -1);
		btnSend.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {			
				// The checked exceptions from enviarFoto are only printed, so a failure there
				// gives the user no message.
				try {
					enviarFoto(v);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
		});
		btnBorrarFotos=new Button(this);
		btnBorrarFotos.setText("Borrar Fotos");
		AppUtils.AddView(panel, btnBorrarFotos, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[][] { {
			RelativeLayout.ALIGN_PARENT_LEFT
		},{
			RelativeLayout.ALIGN_PARENT_TOP
		} }, -1, -1);
		
		btnBorrarFotos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
					// coverFlow is assigned later in onCreate, but a click can only come after
					// onCreate returns, so it is set by then. Notifying the adapter makes the
					// carousel redraw after the files are gone.
					FileUtil.deleteContentDirectory(pathFoto);
					((BaseAdapter) coverFlow.getAdapter()).notifyDataSetChanged();				
			}
		});
		
		
		coverFlow = new CarouselView(this);
		m_carouselAdapter = new CarouselViewAdapter(this, Docus, m_Inst.Scale(500), m_Inst.Scale(400));		
		coverFlow.setAdapter(m_carouselAdapter);
		coverFlow.setSpacing(-1 * m_Inst.Scale(100));
		coverFlow.setSelection(Integer.MAX_VALUE/2, true);
		coverFlow.setAnimationDuration(500);
		// From here on, onItemSelected keeps nameFoto and the label of the photo button in step
		// with the carousel.
		coverFlow.setOnItemSelectedListener(this);		
		AppUtils.AddView(panel, coverFlow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[][] { {
			RelativeLayout.CENTER_IN_PARENT
		} }, -1, -1);		
				
				
		// The label and nameFoto are primed from the current selection, so a capture made before
		// any scrolling still has a target slot. The label stays "Tomar Foto" if that slot has no
		// file yet.
		int ixSel=coverFlow.getSelectedItemPosition();			
		CarouselDataItem docu=(CarouselDataItem)m_carouselAdapter.getItem(ixSel);		
		String filename=docu.getImgPath();								
		nameFoto=FileUtil.getName(filename);		
		
		if(FileUtil.filexists(filename)){				
			btnFoto.setText("Reemplazar Foto");
		}
		
		
	} 
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Typed text goes to the adapter's filter. The shown code registers this watcher on no
		// view.
		m_carouselAdapter.getFilter().filter ( s.toString() );			
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {			
		
		
		// The item is looked up by the row id, not by position. The null check skips ids that give
		// no item. The label becomes "Reemplazar Foto" when the slot's file exists and "Nueva
		// Foto" otherwise.
		CarouselDataItem docu=(CarouselDataItem)m_carouselAdapter.getItem((int)id);						
		if(docu!=null){
			ixFoto=(int)id;			
			nameFoto=FileUtil.getName(docu.getImgPath());			
					
			if(FileUtil.filexists(docu.getImgPath())){
			btnFoto.setText("Reemplazar Foto");					
			
			}else{						
				btnFoto.setText("Nueva Foto");				
			}							
		}	
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	public void tomarFoto(View v){
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE );						
		// If no camera app resolves the intent, cn is null and nothing happens, without a message.
		ComponentName cn = cameraIntent.resolveActivity(getPackageManager());			                
 		
		try{
			if(cn != null){					
			Uri outputFileUri;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			    File photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "foto.jpg");
			    outputFileUri =FileProvider.getUriForFile(this,"com.raltaza.recoleccion.provider", photoFile);
			} else {
			    File photoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "foto.jpg");
			    outputFileUri = Uri.fromFile(photoFile);
			}					
			
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri); //save the image in specified path 
                                      
            // Any exception, including a FileProvider misconfiguration, is shown as a long toast
            // by the catch below.
            startActivityForResult(cameraIntent,REQUEST_IMAGE_CAPTURE);                        
			}                
        }catch(Exception e){                        
            Toast.makeText(getApplicationContext(), "No se pudo abrir la cámara: " + e, Toast.LENGTH_LONG).show();
		}		
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 	super.onActivityResult(requestCode, resultCode, data);
 	// Only RESULT_OK is handled, so a cancelled capture leaves every slot file unchanged.
 	if(resultCode==RESULT_OK){
 	    switch(requestCode){
 	        case REQUEST_IMAGE_CAPTURE:
 	        	
 	        	// This branch must mirror tomarFoto, because the camera wrote to this exact
 	        	// scratch file and no result data carries its location.
 	        	File photoFile=null;
 	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
 	        		photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "foto.jpg");
 	        	} else {
 	        		photoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "foto.jpg");
 	        	}
 	            	        		         
 	            Bitmap tmpbitmap =ImageUtil.decodeSampledBitmapFromFile(photoFile.getAbsolutePath(), 0, 0);
 	             
 	            // If decoding yields null, nothing is saved, but the carousel is still refreshed.
 	            if (tmpbitmap != null) {
 	            	// The picture is limited to 640x480, re-encoded as JPEG quality 70 into
 	            	// pathFoto and named after the selected slot. Each capture overwrites the same
 	            	// foto.jpg scratch file.
 	            	Compressor compressor = new Compressor.Builder(AnotherActivity.this)
 	                		.setMaxWidth(640.0f)
 	                        .setMaxHeight(480.0f)
 	                        .setQuality(70)
 	                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
 	                        .setDestinationDirectoryPath(pathFoto)
 	                        .build();
 	                
 	                compressor.compressToFile(AnotherActivity.this, tmpbitmap, "", nameFoto );                	                	
 	            }	            
 	            ((BaseAdapter) coverFlow.getAdapter()).notifyDataSetChanged();	            
 	            break;
 	    	default:
 	    			break;
 	    }	    
 	}
    }
	
	/**
	 * Decodes the file, re-encodes it as JPEG quality 100, and Base64-encodes it with DEFAULT
	 * flags, which insert line breaks. For a missing or undecodable file, decodeFile returns null,
	 * bm.compress throws, and the method returns null.
	 */
	public static String getFileToByteBase64(String path){
		String encodeString = null;
		try{
		Bitmap bm = BitmapFactory.decodeFile(path);                              
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
	    byte[] byteArrayImage = baos.toByteArray();
	    encodeString = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
	    return encodeString;
		} catch (Exception e) {			
            e.printStackTrace();
    }
		return encodeString;
	}
	
	 
    public boolean isConnected(){
        // Returns true only when an active network exists and reports itself connected.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(AnotherActivity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }
	
	/**
	 * Both "{}" and "[1]" give true, while plain text such as "ok" gives false.
	 */
	public boolean isJSONValid(String test) {
		boolean valid=true;
	    try {
	        new JSONObject(test);
	    } catch (JSONException ex) {
	        // not an object; a valid JSON array is accepted as well
	        try {
	            new JSONArray(test);
	        } catch (JSONException ex1) {
	        	valid=false; 
	        }
	    }
	    return valid;
	}
	
	
	
	/**
	 * Asks the stored host, through the web service, to delete the rows whose Proceso and Id match
	 * this record and whose Subproceso is 'Parciales'.
	 */
	public void borrarFotosParciales(){
		WebServiceGenerico miWebService = new WebServiceGenerico();
		String strSQL=" delete central.dbo.T0400217";
		strSQL=strSQL+" where Proceso='"+sqlText(proceso)+"' and Id='"+sqlText(idProceso)+"' and Subproceso='Parciales'";
		miWebService.RespuestaWS(direccion,strSQL);	
	}
	
	/**
	 * Doubles each single quote so the value stays inside a quoted SQL literal, so d'a becomes
	 * d''a. Null stays null, and it appears as the text null when concatenated.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * The task uploads every existing slot, not only the selected one. The endpoint is built from
	 * the stored host.
	 */
	public void enviarFoto(View v) throws JSONException, UnsupportedEncodingException{
		
		String encodedImage=getFileToByteBase64(pathFoto   + "/saved_images/" + nameFoto + ".jpeg");
		
		new UploadImages(this).execute("http://"+direccion+":8082/servinformacion/rest/tufotoreceptor/receive");       
	}
	
	
	
	/**
	 * params[0] is the endpoint URL. Each progress update carries a slot index and a slot name as
	 * strings, and the returned string is shown in the result dialog.
	 */
	private class UploadImages extends AsyncTask<String, String, String> {

		private Activity activity;
		private Context context;

		private ProgressDialog dialog;
		
		/**
		 * The dialog is shown at construction, which runs on the UI thread in the send click. It
		 * cannot be cancelled and counts up to nFotos.
		 */
		public UploadImages(Activity activityParam) {
			activity = activityParam;
			context = activityParam;
			dialog = new ProgressDialog(activityParam);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setTitle("Enviando " + "foto(s)...");
			dialog.setMessage("Iniciando...");
			dialog.setCancelable(false);
			dialog.setMax(nFotos);
			if (!dialog.isShowing()) {
				dialog.show();
			}

		}

		protected void onPreExecute() {			
		}

		@Override
		protected String doInBackground(String... params) {

			WebServiceGenerico miWebService = new WebServiceGenerico();	

			try {
				String nameFotoInt = "";

				String yourURL = params[0];

				URL url = new URL(yourURL);

				String result="";



				//loop para cada foto
				mProgressStatus = 1;
				// Progress is published before the existence check, so the dialog advances past
				// missing slots too. A missing slot gets no request and no insert.
				while (mProgressStatus <= nFotos) {
					nameFotoInt=idFoto+"_"+String.valueOf(mProgressStatus);
					publishProgress(String.valueOf(mProgressStatus-1),nameFotoInt);

					String filename=pathFoto + "/saved_images/" + nameFotoInt+".jpeg";

					if(FileUtil.filexists(filename)){
						String imageBase64 = getFileToByteBase64(filename);
						
						Log.d("UploadImages" ,"Foto = "+nameFotoInt+".jpeg");
					
						JSONObject jsonObject = new JSONObject();		

						jsonObject.put("id",idFoto);
						jsonObject.put("proceso",proceso);
						jsonObject.put("subproceso",subproceso);
						jsonObject.put("name",nameFotoInt+".jpeg");
						jsonObject.put("img",imageBase64);
						// Backslash-joined target folder. With fecProceso "X", proceso "P",
						// idProceso "9" and subproceso "S", it is FX\P\9\S.
						jsonObject.put("path",String.format("%s\\%s\\%s\\%s", "F" + fecProceso,proceso,idProceso,subproceso));
	
						JSONObject jsonParameter = new JSONObject();
						// The server receives the fields nested under a single "parameters" key.
						jsonParameter.put("parameters", jsonObject);
						
						String data = jsonParameter.toString();

						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setDoOutput(true);
						urlConnection.setDoInput(true);
						urlConnection.setRequestMethod("POST");
						// The body length is declared up front, so the request is sent with a
						// fixed length rather than chunked.
						urlConnection.setFixedLengthStreamingMode(data.getBytes().length);

						urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

// send the POST out
					 	OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());

						BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
						writer.write(data);
						
						Log.d("UploadImages" ,"Data to REST service = " + data);

						writer.flush();
						writer.close();
						out.close();

						urlConnection.connect();

// reads the response
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        StringBuilder sb = new StringBuilder();

                        String line = null;
                        // Lines are joined without separators, so a multi-line reply becomes one
                        // string.
                        while ((line = reader.readLine()) != null) {
                        	sb.append(line);
                    }
                    in.close();

                    String msg = sb.toString();
						
                    // A JSON reply is reduced to the name from its "img" value, a dotted spacer
                    // and its "message". If either key is missing, getString throws, and the outer
                    // catch ends the whole loop.
                    if(isJSONValid(msg)){
	                    JSONObject obj = new JSONObject(msg);
	                    msg=FileUtil.getName(obj.getString("img"))+" ........................ "+ obj.getString("message");
                    }
                    
				String strSQL=" insert into central.dbo.T0400217 (Proceso,Id,Subproceso,Imagen,Dato,Fec_Modifica,Hora,Cod_Usr_Mod,Fecha,Version)";
				// Fec_Modifica and Hora come from the database clock: SQL Server style 103 gives
				// dd/mm/yyyy and style 108 gives hh:mi:ss. Imagen receives the slot name without
				// its extension.
				strSQL=strSQL+" values ('"+sqlText(proceso)+"','"+sqlText(idProceso)+"','"+sqlText(subproceso)+"','"+sqlText(nameFotoInt)+"','"+sqlText(idFoto)+"',convert(nvarchar(10),getdate(),103),convert(nvarchar(10),getdate(),108),";
				strSQL=strSQL+"'"+sqlText(codigo)+"','"+sqlText(fecProceso)+"','"+sqlText(version)+"')";
					
				miWebService.RespuestaWS(direccion,strSQL);
				// Gets one line per uploaded slot, so if no slot file exists the dialog shows an
				// empty message.
				result=result+msg+"\n";
                Log.d("UploadImages" ,"Response from REST Service = "+sb.toString());

                    urlConnection.disconnect();

					}

				mProgressStatus = mProgressStatus + 1;
				}


				return result;					
					

			} catch (Exception e) {
				Log.d("UploadImages" ,"UploadImages ha fallado");
				e.printStackTrace();			    
				// Slots sent before the failure stay sent. The dialog then shows only the
				// exception text.
				return e.getMessage() != null ? e.getMessage() : e.toString();
			}		    		
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values[0]);
			// values[0] is parsed back to an int for the bar, and values[1] names the slot being
			// processed.
			dialog.setProgress(Integer.valueOf(values[0]));
			dialog.setMessage(values[1]);
		}

		@Override
		protected void onPostExecute(String resultToDisplay) {
			// Ok deletes the local photos, refreshes the carousel and leaves the screen. Cancel
			// only closes the dialog, so the photos stay for another attempt.
			dialog.dismiss();
			

				new AlertDialog.Builder(context)
				
				
				.setTitle("Respuesta del servidor")
				.setIcon(R.drawable.ic_launcher)
				.setMessage(resultToDisplay)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							FileUtil.deleteContentDirectory(pathFoto);
				            	   ((BaseAdapter) coverFlow.getAdapter()).notifyDataSetChanged();	
				            	   onBackPressed();
				            		   }
				})
				.show();	
		}

	}
	
	/**
	 * Ok leaves the screen through onBackPressed, which reports RESULT_OK to the caller.
	 */
	private void alertView( String message ) {
		new AlertDialog.Builder(getBaseContext())
		.setTitle("Hello")
		.setIcon(R.drawable.ic_launcher)
		.setMessage(message)
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {                	    
				onBackPressed();    	                	 
			}
		})
		.show();
	}
	
	
	
	@Override
	public void onBackPressed() {
		// set result in the Intent
		Intent returnIntent = new Intent();
		// The caller receives RESULT_OK with extra "result" equal to 1 whichever way the screen is
		// left, because the Ok buttons also route through here.
		returnIntent.putExtra("result",1);
		this.setResult(RESULT_OK,returnIntent);		
		super.onBackPressed();
				    
	//Terminate the activity and return to previous activity
	    this.finish();
	}
	
}
