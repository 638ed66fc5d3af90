/*
 * Drives a scan screen that checks courier guide numbers against one dispatch and records each
 * scanned unit on a remote SQL Server through WebServiceGenerico, parsing the XML replies with
 * XMLParser. The dispatch id, the allowed destination regionals and the employee settings come
 * from the intent and the empleado preferences in onCreate, and every query embeds them. Each scan
 * runs through the editor listener, which resolves the number to a regional, payment form and
 * consecutive triple, loads the guide through cargarInfoGuia, applies the checks and, when all
 * pass, saves through grabarInfoGuia. The lookup helpers report back through shared fields such as
 * retorno, estado, unidades_guia and unidades_cargadas_despacho, so their call order decides what
 * the labels and checks see. Guides with no record take a separate rosada path that counts them
 * per dispatch and may hand off to ActivityGrabarUnidadesRosada.
 */
package com.raltaza.recoleccion;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityDespachoN2 extends ActionBarActivity {

    /**
     * Dispatch id from the ID extra; every query places it unquoted, so the queries expect numeric
     * text here.
     */
    String id_despacho;
    String codigo;
    String num_cliente;
    String direccion;
    TextView lblDestinatario;
    TextView lblDireccionN;
    TextView lblCiudad;
    TextView lblCodCiudadD;
    TextView lblNomCiudadD;
    TextView lblOrigenN;
    TextView lblEstado;
    TextView lblGuias;
    TextView lblUnidades;
    TextView lblGuiaHP;
    TextView lblUnidadesGuia;
    TextView lblUnidadesLeidasAntes;
    TextView lblUnidadesRosadas;
    TextView lblUnidadesRosadasCargadas;
    TextView lblPendientes;
    TextView lblCubrimiento;
    public SoundPool sp;
    public int flujodemusica = 0;
    String origen;
    boolean grabar = false;
    /**
     * Outcome message of the current scan: the listener sets it to "ok" and each failing check
     * overwrites it, so lblEstado shows the last failing check and any value other than "ok"
     * blocks the online save.
     */
    String retorno = "";
    String fec_proceso;
    String fec_procesoF;
    String unidades;
    /**
     * Units the current guide declares; the rosada query overwrites it with the stored rosada
     * count, and the listener parses it with Integer.parseInt, so it must stay numeric text.
     */
    String unidades_guia = "0";
    /**
     * Units already loaded on this dispatch for the current guide, refreshed by
     * consultarUnidadesCargadas and reset to "0" by ConsultarGuiaExterna.
     */
    String unidades_cargadas_despacho = "0";
    String guiasN;
    String unidades_leidas_rosada = "0";
    /**
     * Both rosada counts start empty but each query resets its own to "0" before reading, so they
     * are numeric whenever they are parsed.
     */
    String num_unidadesrosadag = "";
    String num_unidades_cargadas_rosada = "";
    String destinatario;
    String remitente;
    String direccion_des;
    TextView lblRemitente;
    String cod_regional;
    Spinner cboRegional;
    String agencias = "";
    String cod_agencia = "1";
    String cod_servicio = "";
    String guia_externa;
    String nom_ciudadD;
    String cubrimiento;
    String peso;
    String ciudad;
    Integer nodos = 0;
    Integer pendientes = 0;
    String tipo_despacho;
    boolean rosada = false;
    /**
     * online becomes true only when cargarInfoGuia finds the guide record; together with sin_datos
     * it gates the save in the listener.
     */
    boolean online = false;
    boolean sin_datos = false;
    String regs_car;
    String cod_regionales;
    String cad_regs;
    boolean bloqueo_rosada = false;
    boolean chicharra = false;
    String titulo = "";
    String usuario;
    String usuario_online;
    /**
     * Set to "1" on the rosada path and "0" when the guide record is found; the listener clears
     * the destination labels when it is "1".
     */
    String borrar;
    TextView lblGuiaU;
    TextView lblTipo;
    String cad_regionales;
    TextView lblGE;
    TextView lblRemitenteU;
    TextView lblDestinatarioU;
    String tipo_ = "";
    String agencia;
    String proceso = "DespachoAgencia";
    String subproceso = "Parciales";
    /**
     * Guide status read from cod_EstadoG; the listener refuses "7" and "13".
     */
    String estado = "0";
    /**
     * Triple filled by ConsultarGuiaExterna; "0" in cod_regional_externa means the external number
     * had no match.
     */
    String cod_regional_externa = "0";
    String cod_formapago_externa = "0";
    String cons_guiasu_externa = "0";
    String cod_ciudadD = "0";
    /**
     * "1" once a closing photo record exists for this dispatch, read by the crear RV menu item.
     */
    String foto_cierre;
    String peso_leido;
    String guiaf;
    int idX;
    /**
     * Keys for intent extras; GUIA carries the scanned number to ActivityGrabarUnidadesRosada.
     */
    public static final String VAN = "com.raltaza.operaciones.van";
    public static final String ID = "com.raltaza.operaciones.id";
    public static final String GUIA = "com.raltaza.operaciones.guia";
    public static final String PLACA = "com.raltaza.operaciones.placa";
    public static final String CAD_REGS = "com.raltaza.operaciones.cad_regs";
    public static final String REG_CARS = "com.raltaza.operaciones.regs_car";
    public static final String AGENCIAS = "com.raltaza.operaciones.agencias";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_despacho_n2);
        SharedPreferences detalleEmpleado = getSharedPreferences("empleado", MODE_PRIVATE);
        num_cliente = detalleEmpleado.getString("num_cliente", "");
        direccion = detalleEmpleado.getString("direccion", "");
        usuario = detalleEmpleado.getString("usuario", "");
        agencia = detalleEmpleado.getString("agencia", "");
        id_despacho = getIntent().getStringExtra("ID");
        // The listener calls equals on cod_regionales, so the launching screen must supply
        // COD_REGIONALES.
        cod_regionales = getIntent().getStringExtra("COD_REGIONALES");
        cad_regionales = getIntent().getStringExtra("CAD_REGIONALES");
        fec_proceso = detalleEmpleado.getString("fec_proceso", "");
        // The dashless form is what the photo screens receive as FECPROCESO.
        fec_procesoF = fec_proceso.replace("-","");
        cod_regional = detalleEmpleado.getString("cod_regional", "");
        cod_agencia = detalleEmpleado.getString("cod_agencia", "");
        codigo = detalleEmpleado.getString("codigo", "");

        lblDestinatario = (TextView) findViewById(R.id.lblDestinatario);
        lblDireccionN = (TextView) findViewById(R.id.lblDireccionN);
        lblCiudad = (TextView) findViewById(R.id.lblCiudad);
        lblCodCiudadD = (TextView) findViewById(R.id.lblCodCiudadD);
        lblOrigenN = (TextView) findViewById(R.id.lblOrigenN);
        lblEstado = (TextView) findViewById(R.id.lblEstado);
        lblGuias = (TextView) findViewById(R.id.lblGuias);
        lblUnidades = (TextView) findViewById(R.id.lblUnidades);
        lblGuiaHP = (TextView) findViewById(R.id.lblGuiaHP);
        lblUnidadesGuia = (TextView) findViewById(R.id.lblUnidadesGuia);
        lblUnidadesLeidasAntes = (TextView) findViewById(R.id.lblUnidadesLeidasAntes);
        lblPendientes = (TextView) findViewById(R.id.lblPendientes);
        lblNomCiudadD = (TextView) findViewById(R.id.lblNomCiudadD);
        lblCubrimiento = (TextView) findViewById(R.id.lblCubrimiento);
        lblGuiaU = (TextView) findViewById(R.id.lblGuiaU);
        lblRemitenteU = (TextView) findViewById(R.id.lblRemitenteU);
        lblDestinatarioU = (TextView) findViewById(R.id.lblDestinatarioU);
        final EditText txtEdit = (EditText) findViewById(R.id.txtFiltro);
        origen = "";
        borrar = "";

        // Fill the dispatch totals, the last scanned guide and the closing-photo flag before any
        // scan is processed.
        cargarResumen();
        consultarUltimoDespacho();
        consultarFotoCierre();

        ActionBar ab = getActionBar();
        ab.setTitle(Html.fromHtml("<font color='#ffffff';size='6pt'>Validar guía recolección " + agencia + "</font>"));
        // One buzzer player shared by every failed check in the listener; it is started again on
        // each failure and is not released here.
        final MediaPlayer mp = MediaPlayer.create(this,R.raw.buzzer);
        txtEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event)
            {
                boolean handled = false;
                // DONE only marks the event handled; any other action id runs the scan logic and
                // returns false so default handling still proceeds.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    handled = true;
                }
                else
                {
                    String color = "#0DAA30";
                    // Local flag for the regional check; it shadows the grabar field.
                    boolean grabar = false;
                    String guia = v.getText().toString();
                    String Cod_Regional = "0";
                    String Cod_FormaPago = "0";
                    String Cons_GuiasU = "0";
                    lblGuiaHP.setText(guia);
                    // Only 9, 12 or 13 characters count as a guide number; any other length
                    // reports the digit count.
                    if ((guia.length() == 12) || (guia.length() == 13) || (guia.length() == 9))
                    {
                        retorno = "ok";
                        estado = "0";
                        // A 12-digit number encodes the triple directly: for 123456789012 the
                        // regional is 12, the payment form 3 and the consecutive 456789012.
                        if (guia.length() == 12)
                        {
                            if (guia.matches("[0-9]+"))
                            {
                                Cod_Regional = guia.toString().substring(0, 2);
                                Cod_FormaPago = guia.toString().substring(2, 3);
                                Cons_GuiasU = guia.toString().substring(3, 12);
                                cargarInfoGuia(Cod_Regional, Cod_FormaPago, Cons_GuiasU);
                            }
                            else
                            {
                                color = "#BF0000";
                                retorno = "Lectura incorrecta";
                            }
                        }
                        else
                        {
                            if ((guia.length() == 13) || (guia.length() == 9))
                            {
                                // External numbers are mapped through ConsultarGuiaExterna, which
                                // first resets the guide fields to "0", so a miss leaves
                                // cod_ciudadD at "0" and the regional check below is skipped.
                                ConsultarGuiaExterna(guia.toString());
                                if (!cod_regional_externa.equals("0"))
                                {
                                    Cod_Regional = cod_regional_externa;
                                    Cod_FormaPago = cod_formapago_externa;
                                    Cons_GuiasU = cons_guiasu_externa;
                                    guia_externa = cod_regional_externa + "-" + cod_formapago_externa + "-" + cons_guiasu_externa;
                                    cargarInfoGuia(Cod_Regional, Cod_FormaPago, Cons_GuiasU);
                                } else retorno = "Guia externa no encontrada";
                            }
                        }
                        lblDestinatario.setText(destinatario);
                        lblDireccionN.setText(direccion_des);
                        lblCiudad.setText(ciudad);
                        lblCodCiudadD.setText(cod_ciudadD);
                        lblNomCiudadD.setText(nom_ciudadD);
                        lblOrigenN.setText(origen);
                        lblEstado.setText(estado);
                        lblUnidadesGuia.setText(unidades_guia);
                        lblCubrimiento.setText(cubrimiento);

                        // Runs only when allowed regionals exist and a destination is known. With
                        // cod_regionales "1,5,9", a destination regional of 5 passes, while 7 is
                        // refused with the buzzer.
                        if (!cod_regionales.equals("") && !cod_ciudadD.equals("0"))
                        {
                            String[] textElements = cod_regionales.split(",");
                            for (int i = 0; i < textElements.length; i++)
                            {
                                String cod_regionalD = textElements[i];
                                if (lblCodCiudadD.getText().equals(cod_regionalD)) grabar = true;
                            }
                            if (!grabar)
                            {
                                color = "#BF0000";
                                retorno = "Regional destino incorrecto";
                                mp.start();
                            }
                        }
                        // Refuses a guide whose units are all loaded, e.g. 3 declared and 3
                        // already loaded; skipped for guides not found online or declaring 0
                        // units.
                        if ((Integer.parseInt(unidades_cargadas_despacho)>=Integer.parseInt(unidades_guia))&&(online)&&(Integer.parseInt(unidades_guia)>0))
                        {
                            color = "#BF0000";
                            retorno = "No puede cargar mas unidades de la guía";
                            mp.start();
                        }
                        // The checks run one after another without stopping, so a later failure
                        // replaces an earlier message in retorno.
                        if ((estado.equals("7"))||(estado.equals("13")))
                        {
                            color = "#BF0000";
                            retorno = "Guia ya entregada o digitalizada";
                            mp.start();
                        }
                        // Saves one unit only when every check left retorno at "ok" and the guide
                        // came from the online record with declared units; the rosada path has
                        // already saved inside cargarInfoGuia.
                        if ((retorno.equals("ok"))&&(online)&&(!rosada)&&(!sin_datos))
                        {
                           grabarInfoGuia(Cod_Regional,Cod_FormaPago,Cons_GuiasU,"online");
                        }
                        // Re-reads the loaded count after the save so pendientes includes it: 3
                        // declared and 2 loaded shows 1 pending.
                        consultarUnidadesCargadas(Cod_Regional,Cod_FormaPago,Cons_GuiasU);
                        pendientes = Integer.parseInt(unidades_guia) - Integer.parseInt(unidades_cargadas_despacho);
                        lblUnidadesLeidasAntes.setText(unidades_cargadas_despacho);
                        lblPendientes.setText(String.valueOf(pendientes));
                        
                    }
                    else
                    {
                        color = "#BF0000";
                        retorno = "Lectura incorrecta, digitos: " + String.valueOf(guia.length());
                    }
                    lblEstado.setTextColor(Color.parseColor(color));
                    // Refocus and clear the input for the next scan before showing the outcome in
                    // its color.
                    txtEdit.setFocusable(true);
                    txtEdit.requestFocus();
                    txtEdit.setText("");
                    lblEstado.setText(retorno);
                    if (borrar.equals("1")) borrarCampos();

                    // Refresh the totals and the last-guide labels so they include this scan.
                    cargarResumen();
                    consultarUltimoDespacho();
                }
                return handled;
            }
        });
    }
    /**
     * Loads one fixed guide through cargarInfoGuia without the scan checks.
     */
    public void Ejecutar()
    {
        lblGuiaHP.setText("014994481477");
        cargarInfoGuia("1","4","994481477");
    }

    /**
     * Shows the number of guides and total units recorded for this dispatch that are not yet
     * marked in mca_actualizado. An aggregate without GROUP BY returns one row even when nothing
     * matches, giving 0 guides and, through isnull, 0 units.
     */
    private void cargarResumen()
    {
        String strSQL = "SELECT count(*) guias,isnull(sum(num_unidades),0) unidades FROM central.dbo.T0400223 " +
                "WHERE Id="+id_despacho+" and mca_actualizado is null";
        WebServiceGenerico miWebService = new WebServiceGenerico();
        String strXML = miWebService.RespuestaWS(direccion,strSQL) ;
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(strXML);
        NodeList nl = doc.getElementsByTagName("Table");
        for (int i = 0; i < nl.getLength(); i++)
        {
            Element e = (Element) nl.item(i);
            guiasN = parser.getValue(e, "guias");
            unidades = parser.getValue(e, "unidades");
        }
        lblGuias.setText("Guias: "+guiasN);
        lblUnidades.setText("Unidades: "+unidades);
    }

    /**
     * Looks up the guide record and copies it into the shared fields, or takes the rosada path
     * when nothing matches. The query joins city and department for the destination name and the
     * destination city's regional, and left-joins this dispatch's row for units already loaded, so
     * a guide not yet loaded gives 0. Only guides captured in the last 30 days and not in status 3
     * are found.
     */
    private void cargarInfoGuia(final String Cod_Regional, final String Cod_FormaPago, final String Cons_GuiasU)
    {
        String strSQL = " SELECT a.Cod_Regional, a.Cod_FormaPago, a.Cons_GuiasU,a.Nom_Destinatario,a.Dir_Destinatario,a.Num_Unidades,isnull(d.Num_Unidades,0) num_unidades_cargadas," ;
        strSQL+= " a.Tel_Destinatario,a.Num_Unidades, (ltrim(rtrim(b.Nom_Ciudad)) + '-' +  ltrim(rtrim(c.Nom_Departamento))) AS Ciudad_Destino,a.Nom_Remitente,b.Cod_Regional Cod_RegionalD," ;
        strSQL+= " a.Fec_Captura,a.Fec_Creacion,a.Cod_Usr_Mod,a.cod_EstadoG";
        strSQL+= " FROM T0400029 a";
        strSQL+= " INNER JOIN T0200014 b ON a.Cod_CiudadD = b.Cod_Ciudad";
        strSQL+= " INNER JOIN T0200015 c ON b.Cod_Departamento = c.Cod_Departamento";
        strSQL+= " left join (select * from central.dbo.T0400223 where id="+id_despacho+") d on a.Cod_Regional=d.Cod_Regional and" +
                " a.cod_formapago=d.cod_formapago and a.cons_guiasu=d.cons_guiasU";
        strSQL+= " WHERE a.Fec_Captura >=convert(varchar(10),getdate()-30,103) ";
        strSQL+= " AND a.Cod_EstadoG NOT IN (3)";
        strSQL+= " AND a.Cod_Regional="+Cod_Regional+" and a.Cod_FormaPago="+Cod_FormaPago+" and a.Cons_GuiasU="+Cons_GuiasU;
        WebServiceGenerico miWebService = new WebServiceGenerico();
        String strXML = miWebService.RespuestaWS(direccion,strSQL) ;
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(strXML);
        Integer guiasvalidas = 0;
        NodeList nl = doc.getElementsByTagName("Table");
        // Guide found: the flags mark it as online, and each row overwrites the fields, so with
        // several rows the last one wins.
        if(nl.getLength() > 0)
        {
            for (int i = 0; i < nl.getLength(); i++)
            {
                Element e = (Element) nl.item(i);
                borrar = "0";
                remitente = parser.getValue(e, "Nom_Remitente");
                destinatario = parser.getValue(e, "Nom_Destinatario");
                direccion_des = parser.getValue(e, "Dir_Destinatario");
                ciudad = parser.getValue(e, "nom_ciudad");
                cod_ciudadD = parser.getValue(e, "Cod_RegionalD");
                nom_ciudadD = parser.getValue(e, "Ciudad_Destino");
                estado = parser.getValue(e, "cod_EstadoG");
                peso_leido = parser.getValue(e, "PesoReal_K");
                cod_agencia = parser.getValue(e, "Cod_Agencia_DR");
                usuario_online = parser.getValue(e, "Cod_Usr_Mod");
                origen = "ONLINE";
                rosada = false;
                online = true;
                sin_datos = false;
                unidades_guia = parser.getValue(e, "Num_Unidades");
                unidades_cargadas_despacho = parser.getValue(e,"num_unidades_cargadas");
                cod_servicio = parser.getValue(e,"Cod_Servicio");
                cubrimiento = parser.getValue(e,"Cod_Cubrimiento");
                // A guide declaring 0 units is marked sin_datos, which keeps the listener from
                // saving it.
                if (unidades_guia.equals("0"))
                {
                    sin_datos = true;
                    validarGuiaSinDatos(Cod_Regional,Cod_FormaPago,Cons_GuiasU);
                }
            }
        }
        else
        {
            // No record: the guide is handled as rosada and counted per dispatch. unidades_guia is
            // set to 1 but consultarUnidadesRosada replaces it with the stored rosada count, "0"
            // when this dispatch has no row for the guide yet.
            origen = "GUIA ROSADA";
            borrar = "1";
            lblDestinatario.setText("");
            remitente = "";
            destinatario = "";
            direccion_des = "";
            grabar = false;
            online = false;
            unidades_guia = "1";
            consultarUnidadesRosada(Cod_Regional, Cod_FormaPago, Cons_GuiasU);
            consultarUnidadesCargadas(Cod_Regional, Cod_FormaPago, Cons_GuiasU);
            // Refuses when the stored rosada count is positive and already reached, e.g. 2 allowed
            // and 2 loaded; otherwise one unit is saved.
            if ((Integer.parseInt(num_unidades_cargadas_rosada) >= Integer.parseInt(num_unidadesrosadag)) && (Integer.parseInt(num_unidadesrosadag) > 0))
            {
                retorno = "(ROSADA) No puede cargar mas unidades";
                lblEstado.setText(retorno);
                final MediaPlayer mpAlert = MediaPlayer.create(this, R.raw.sonido_acierto);
                mpAlert.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer reproductor) { reproductor.release(); }
                });
                mpAlert.start();
                grabar = false;
            } else grabarInfoGuia(Cod_Regional, Cod_FormaPago, Cons_GuiasU, "Rosada");

            // Re-query after the save so pendientes and the shared counts include it.
            consultarUnidadesRosada(Cod_Regional, Cod_FormaPago, Cons_GuiasU);
            consultarUnidadesCargadas(Cod_Regional, Cod_FormaPago, Cons_GuiasU);
            pendientes =  Integer.parseInt(num_unidadesrosadag) - Integer.parseInt(num_unidades_cargadas_rosada);

            // A rosada count of 0 hands off to ActivityGrabarUnidadesRosada, which also closes
            // this screen.
            if (num_unidadesrosadag.equals("0")) irGrabarUnidades();
        }
    }
    /**
     * Handles a found guide that declares no units. Since ingresar is false, it sets the refusal
     * message in retorno and sounds a buzzer that releases itself when playback ends; the listener
     * then shows that message.
     */
    public void validarGuiaSinDatos(String Cod_Regional,String Cod_FormaPago, String Cons_GuiasU)
    {
        boolean ingresar = false;
        final MediaPlayer mp = MediaPlayer.create(this,R.raw.buzzer);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer reproductor) { reproductor.release(); }
        });
        if (ingresar)
        {
            consultarUnidadesRosada(Cod_Regional, Cod_FormaPago, Cons_GuiasU);
            consultarUnidadesCargadas(Cod_Regional, Cod_FormaPago, Cons_GuiasU);
            if ((Integer.parseInt(num_unidades_cargadas_rosada) >= Integer.parseInt(num_unidadesrosadag)) && (Integer.parseInt(num_unidadesrosadag) > 0))
            {
                retorno = "(ROSADA) No puede cargar mas unidades";
                lblEstado.setText(retorno);
                grabar = false;
            } else grabarInfoGuia(Cod_Regional, Cod_FormaPago, Cons_GuiasU, "Rosada");

            consultarUnidadesRosada(Cod_Regional, Cod_FormaPago, Cons_GuiasU);
            consultarUnidadesCargadas(Cod_Regional, Cod_FormaPago, Cons_GuiasU);
            pendientes =  Integer.parseInt(num_unidadesrosadag) - Integer.parseInt(num_unidades_cargadas_rosada);

            if (num_unidadesrosadag.equals("0")) irGrabarUnidades();
        }
        else
        {
            retorno = "No puede cargar mas unidades de la guía";
            mp.start();
        }
    }

    /**
     * Maps an external number to the internal triple through t0400252.num_documentos. It first
     * resets the triple, both unit counts and cod_ciudadD to "0", so a miss leaves "0" in
     * cod_regional_externa, which the listener treats as not found; with several rows the last one
     * wins. Single quotes are doubled so the number stays inside its SQL literal.
     */
    public void ConsultarGuiaExterna(String GuiaExterna)
    {
        cod_regional_externa = "0";
        cod_formapago_externa = "0";
        cons_guiasu_externa = "0";
        unidades_cargadas_despacho = "0";
        unidades_guia = "0";
        cod_ciudadD = "0";
        String strSQL = " select cod_regional,cod_formapago,cons_guiasu from central.dbo.t0400252 where num_documentos='"+GuiaExterna.replace("'", "''")+"'";
        WebServiceGenerico miWebService = new WebServiceGenerico();
        String strXML = miWebService.RespuestaWS(direccion,strSQL) ;
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(strXML);
        NodeList nl = doc.getElementsByTagName("Table");
        for (int i = 0; i < nl.getLength(); i++)
        {
            Element e = (Element) nl.item(i);
            cod_regional_externa = parser.getValue(e, "cod_regional");
            cod_formapago_externa = parser.getValue(e, "cod_formapago");
            cons_guiasu_externa = parser.getValue(e, "cons_guiasu");
        }
    }

    /**
     * Hands the scanned number, dispatch id and regional lists to ActivityGrabarUnidadesRosada and
     * finishes this screen first, so it is not left underneath.
     */
    public void irGrabarUnidades()
    {
        Intent i = new Intent(this, ActivityGrabarUnidadesRosada.class);
        i.putExtra(GUIA,lblGuiaHP.getText().toString());
        i.putExtra("ID", id_despacho);
        i.putExtra("COD_REGIONALES",cod_regionales);
        i.putExtra("CAD_REGIONALES",cad_regionales);
        finish();
        startActivity(i);
    }
    /**
     * Shows the most recent row of this dispatch ordered by hora. The left join falls back to
     * 'Rosada' for sender and addressee when no guide record matches; with no rows at all the
     * labels show empty values.
     */
    public void consultarUltimoDespacho()
    {
        String guia_u = "";
        String remitente_u = "";
        String destinatario_u = "";
        String strSQL = " select  top 1 a.cons_guiasu,isnull(b.nom_remitente,'Rosada') nom_remitente_,isnull(b.nom_destinatario,'Rosada') nom_destinatario_" ;
        strSQL += " from central.dbo.T0400223 a left join central.dbo.t0400029 b on a.cod_regional=b.cod_regional" +
                " and a.cod_formapago=b.cod_formapago and a.cons_guiasU=b.cons_guiasU";
        strSQL += " where a.id="+id_despacho+" order by hora desc";
        WebServiceGenerico miWebService = new WebServiceGenerico();
        String strXML = miWebService.RespuestaWS(direccion,strSQL) ;
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(strXML);
        NodeList nl = doc.getElementsByTagName("Table");
        for (int i = 0; i < nl.getLength(); i++)
        {
            Element e = (Element) nl.item(i);
            guia_u = parser.getValue(e, "cons_guiasu");
            remitente_u = parser.getValue(e, "nom_remitente_");
            destinatario_u = parser.getValue(e, "nom_destinatario_");
        }
        lblGuiaU.setText("Ultima: "+guia_u);
        lblRemitenteU.setText("Remite: "+remitente_u);
        lblDestinatarioU.setText("Destinatario: "+destinatario_u);
    }
    /**
     * Reads the stored rosada unit count for this dispatch and guide, "0" when no row exists, and
     * copies it into unidades_guia so the listener's pending count uses it.
     */
    public void consultarUnidadesRosada(String Cod_Regional, String Cod_FormaPago, String Cons_GuiasU)
    {
        num_unidadesrosadag = "0";
        String strSQL = " select isnull(num_unidadesrosada,0) num_unidadesrosada  from central.dbo.T0400223 " ;
        strSQL += " where id="+id_despacho+" and Cod_Regional="+Cod_Regional+" and Cod_FormaPago="+Cod_FormaPago+" and " +
                "Cons_GuiasU="+Cons_GuiasU;
        WebServiceGenerico miWebService = new WebServiceGenerico();
        String strXML = miWebService.RespuestaWS(direccion,strSQL) ;
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(strXML);
        NodeList nl = doc.getElementsByTagName("Table");
        for (int i = 0; i < nl.getLength(); i++)
        {
            Element e = (Element) nl.item(i);
            num_unidadesrosadag = parser.getValue(e, "num_unidadesrosada");
        }
        unidades_guia = num_unidadesrosadag;
    }
    /**
     * Reads the units already loaded for the guide on this dispatch, "0" without a row, and
     * mirrors it into unidades_cargadas_despacho, which the listener uses for the limit check and
     * pendientes.
     */
    public void consultarUnidadesCargadas(String Cod_Regional, String Cod_FormaPago, String Cons_GuiasU)
    {
        num_unidades_cargadas_rosada = "0";
        String strSQL = " select isnull(num_unidades,0) num_unidades_cargadas from central.dbo.T0400223" ;
        strSQL += " where id="+id_despacho+" and Cod_Regional="+Cod_Regional+" and Cod_FormaPago="+Cod_FormaPago+" and " +
                "Cons_GuiasU="+Cons_GuiasU;
        WebServiceGenerico miWebService = new WebServiceGenerico();
        String strXML = miWebService.RespuestaWS(direccion,strSQL) ;
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(strXML);
        NodeList nl = doc.getElementsByTagName("Table");
        for (int i = 0; i < nl.getLength(); i++)
        {
            Element e = (Element) nl.item(i);
            num_unidades_cargadas_rosada = parser.getValue(e, "num_unidades_cargadas");
        }
        unidades_cargadas_despacho = num_unidades_cargadas_rosada;
    }
    /**
     * Records one scanned unit in a single batch. With no row for this dispatch and guide it
     * inserts one with Num_Unidades 1, today's date as dd/mm/yyyy (style 103), the time (style
     * 108) and Num_UnidadesR from unidades_guia; otherwise it adds 1 to num_unidades.
     */
    private void grabarInfoGuia(final  String Cod_Regional, final String Cod_FormaPago, final String Cons_GuiasU,final String Origen)
    {
        String strSQLGrabar = " if not exists(select * from central.dbo.T0400223 where id="+id_despacho+" and Cod_Regional="+Cod_Regional+" and " +
                "cod_formaPago="+Cod_FormaPago+" and cons_GuiasU="+Cons_GuiasU+") ";
        strSQLGrabar += " begin ";
        strSQLGrabar += " insert into central.dbo.T0400223 (Id,Fec_Captura,Cod_Usr_Mod,Cod_Regional,Cod_FormaPago,Cons_GuiasU,Num_Unidades,Hora,Num_UnidadesR) ";
        strSQLGrabar += " values("+id_despacho+",convert(nvarchar(10),getdate(),103), '"+usuario.replace("'", "''")+"',"+Cod_Regional+","+Cod_FormaPago+","+ Cons_GuiasU+",1,convert(nvarchar(10),getdate(),108),"+unidades_guia+")";
        strSQLGrabar += " end ";
        strSQLGrabar += " else ";
        strSQLGrabar += "  begin ";
        strSQLGrabar += "  update central.dbo.T0400223 set num_unidades=isnull(num_unidades,0) + 1";
        // The increment only matches a row whose fec_captura equals today's date string, so a row
        // captured on an earlier day is left unchanged.
        strSQLGrabar += "   where fec_captura=convert(nvarchar(10),getdate(),103) and id="+id_despacho+" and Cod_Regional="+Cod_Regional+" and cod_formaPago="+Cod_FormaPago+" and cons_GuiasU="+Cons_GuiasU;
        strSQLGrabar += "  end ";
        // The same batch then sets the guide record's cod_estadoG to 23 and stamps Fec_Uso; the
        // reply is not read.
        strSQLGrabar += " update central.dbo.T0400029 set cod_estadoG=23,Fec_Uso=getdate() where Cod_Regional="+Cod_Regional+" and Cod_FormaPago="+Cod_FormaPago+" and Cons_GuiasU="+Cons_GuiasU;
        WebServiceGenerico miWebService = new WebServiceGenerico();
        miWebService.RespuestaWS(direccion,strSQLGrabar) ;
    }

    /**
     * Sets foto_cierre to "1" when any closing photo record exists for this dispatch, "0"
     * otherwise.
     */
    public void consultarFotoCierre()
    {
        foto_cierre = "0";
        String strSQL = " select * from central.dbo.T0400217 where Proceso='DespachoAgencia' and SubProceso='Cierre' and id="+id_despacho;
        WebServiceGenerico miWebService = new WebServiceGenerico();
        String strXML = miWebService.RespuestaWS(direccion,strSQL) ;
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(strXML);
        NodeList nl = doc.getElementsByTagName("Table");
        for (int i = 0; i < nl.getLength(); i++)
        {
            foto_cierre = "1";
        }
    }

    /**
     * Clears only the destination labels; the other guide labels keep their values.
     */
    private void borrarCampos()
    {
        lblDestinatario.setText("");
        lblDireccionN.setText("");
        lblCiudad.setText("");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_despacho_n2, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both photo launches use request code 1, and the flag is re-read whatever the result
        // code, so a newly taken closing photo unlocks crear RV.
        if (requestCode == 1) consultarFotoCierre();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item opens another screen for this dispatch and returns true; other ids
        // return false.
        int id = item.getItemId();

        boolean resultado = false;
        switch (id) {
            case R.id.action_ver_guias:
                resultado = true;
                Intent i = new Intent(this, ActivityVerGuias.class);
                i.putExtra("ID",id_despacho);
                // putExtras copies every extra this screen received, so the regional lists travel
                // along too.
                i.putExtras(getIntent());
                startActivity(i);
                break;
            case R.id.action_punteo:
                resultado = true;
                i = new Intent(this, ActivityDespachoN3.class);
                i.putExtra("ID",id_despacho);
                i.putExtras(getIntent());
                startActivity(i);
                break;
            case R.id.action_ver_rv:
                resultado = true;
                i = new Intent(this,ActivityVerRVs.class);
                i.putExtra("ID",id_despacho);
                startActivity(i);
                break;
            case R.id.action_foto_parcial_despacho:
                resultado = true;
                Intent forwardToB = new Intent(getApplicationContext(),AnotherActivity.class);
                // Here IDX carries a random int from 0 to 4.
                idX = (int) (Math.random()*5);
                forwardToB.putExtra("IDX",idX);
                forwardToB.putExtra("PROCESO",proceso);
                forwardToB.putExtra("SUBPROCESO","Parciales");
                forwardToB.putExtra("IDPROCESO", id_despacho);
                forwardToB.putExtra("FECPROCESO", fec_procesoF);
                startActivityForResult(forwardToB,1);
                break;
            case R.id.action_modificar:
                resultado = true;
                i = new Intent(this,ActivityGuiasParaModificar.class);
                i.putExtra("ID",id_despacho);
                i.putExtras(getIntent());
                // finish runs before the modify screen opens, so this screen is not left
                // underneath.
                finish();
                startActivity(i);
                break;
            case R.id.action_ingreso_manual:
                resultado = true;
                i = new Intent(this,ActivityIngresoManualGuia.class);
                i.putExtra("ID",id_despacho);
                i.putExtra("COD_REGIONALES",cod_regionales);
                i.putExtra("CAD_REGIONALES",cad_regionales);
                startActivity(i);
                break;
            case R.id.action_validar_guias:
                resultado = true;
                i = new Intent(this,ActivityValidadorGuias.class);
                i.putExtra("ID",id_despacho);
                startActivity(i);
                break;
            case R.id.action_crear_rv:
                resultado = true;
                // Creating an RV needs the closing photo unless codigo equals that one value;
                // without the photo, AnotherActivity is opened for the Cierre subprocess instead
                // and onActivityResult re-reads the flag.
                if (!codigo.equals("L01902"))
                {
                    if (foto_cierre.equals("1"))
                    {
                        i = new Intent(this,ActivityGuiasParaRV.class);
                        i.putExtra("ID",id_despacho);
                        startActivity(i);
                    }
                    else
                    {
                        forwardToB = new Intent(getApplicationContext(),AnotherActivity.class);
                        // Here IDX carries the dispatch id string rather than a random int.
                        forwardToB.putExtra("IDX",id_despacho);
                        forwardToB.putExtra("PROCESO","DespachoAgencia");
                        forwardToB.putExtra("SUBPROCESO", "Cierre");
                        forwardToB.putExtra("IDPROCESO", id_despacho);
                        forwardToB.putExtra("FECPROCESO", fec_procesoF);
                        startActivityForResult(forwardToB, 1);
                    }
                } else {
                    i = new Intent(this,ActivityGuiasParaRV.class);
                    i.putExtra("ID",id_despacho);
                    startActivity(i);
                    }
                break;
            case R.id.action_enviar_email:
                resultado = true;
                i = new Intent(this,ActivityEnviarEmail.class);
                i.putExtra("ID",id_despacho);
                startActivity(i);
                break;
        }
        return resultado;
    }
}
