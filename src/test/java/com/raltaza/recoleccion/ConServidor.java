package com.raltaza.recoleccion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorCentral;

/** Base of the tests that run through the central server stand-in, started fresh on 127.0.0.1 for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {

	protected ServidorCentral servidor;

	@Before
	public void iniciarServidor() throws Exception {
		servidor = new ServidorCentral("127.0.0.1", 80, new File("target/servidor"));
		empleado().edit().putString("direccion", "127.0.0.1").commit();
		// dispositivos: el sonido lo da Robolectric; las tareas en segundo plano corren en el acto
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Logs in the seed user through the login screen, as the app starts. */
	protected static void iniciarSesion() {
		ActivityLogin a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) a.findViewById(R.id.txtUsuario)).setText("jperez");
		((EditText) a.findViewById(R.id.txtPassword)).setText("clave123");
		a.findViewById(R.id.btnIngresar).performClick();
	}

	/** Opens the screen that the given one started, with the intent it was given. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T seguir(Activity desde) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(desde).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	protected static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@After
	public void detenerServidor() {
		servidor.detener();
	}

	protected static android.content.SharedPreferences empleado() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("empleado", Context.MODE_PRIVATE);
	}

	/** Runs SQL on the stand-in the way the app does. */
	protected static String sql(String sql) {
		return new WebServiceGenerico().RespuestaWS("127.0.0.1", sql);
	}

	/** Text of the latest toast, a plain one or the app's own (CustomToast, ToastAlertas). */
	protected static String ultimoToast() {
		shadowOf(Looper.getMainLooper()).idle();
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() != null && t.getView().findViewById(R.id.text_toast) != null) {
			return ((TextView) t.getView().findViewById(R.id.text_toast)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String siguiente(android.app.Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName();
	}
}
