/*
 * These tests drive the photo screen under Robolectric against the test server. Before each test,
 * a camera is registered so the capture intent resolves. tomarFoto then plays the camera: it
 * writes a JPEG where the app asked and answers RESULT_OK. Each test opens the vehicle list,
 * follows an item into AnotherActivity and takes a photo. It then checks the local file, the
 * carousel, the upload, the database row or the result sent back. Order matters: the capture is
 * answered before btnSend, and the main looper is idled before the dialog is read.
 */
package com.raltaza.recoleccion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import net.pocketmagic.android.carousel.CarouselDataItem;

/**
 * Native graphics makes bitmap decoding and scaling real, and the 640x480 size checks rely on
 * that.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FotosTest extends ConServidor {

	/**
	 * Registers an activity for ACTION_IMAGE_CAPTURE so the package manager can resolve the camera
	 * intent; Robolectric never launches it, so the component names are arbitrary.
	 */
	@Before
	public void registrarCamara() throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName camara = new ComponentName("com.camara", "com.camara.Camara");
		pm.addActivityIfNotPresent(camara);
		IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		// Implicit intents are resolved with CATEGORY_DEFAULT added, so a filter without it would
		// not match.
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(camara, filtro);
	}

	/** The camera, a device: writes a 1280x960 JPEG where the app asked and answers RESULT_OK. */
	private static void tomarFoto(AnotherActivity a) throws Exception {
		a.btnFoto.performClick();
		Intent pedido;
		// Skips any other activities the click started until the capture intent; if none is
		// queued, getNextStartedActivityForResult gives null and the .intent access throws.
		do {
			pedido = shadowOf(a).getNextStartedActivityForResult().intent;
		} while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(pedido.getAction()));
		// With the FileProvider stub, the EXTRA_OUTPUT URI's path is the file's absolute path, so
		// getPath() names the file directly.
		File destino = new File(((Uri) pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The app's saved_images folder may not exist yet.
		destino.getParentFile().mkdirs();
		// The stored copy is later expected at 640x480, half of each side of this 1280x960 image.
		ImageIO.write(new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB), "jpg", destino);
		shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, new Intent());
	}

	private static AnotherActivity abrirFotos(Activity desde) throws Exception {
		return seguir(desde);
	}

	/**
	 * setup() runs onCreate through onResume at once, so the session is started before the
	 * activity is built.
	 */
	private ActivityVanesDespachar vehiculos() {
		iniciarSesion();
		return Robolectric.buildActivity(ActivityVanesDespachar.class).setup().get();
	}

	@Test
	public void tomaReemplazaYBorraFotos() throws Exception {
		ActivityVanesDespachar v = vehiculos();
		shadowOf((ListView) v.findViewById(R.id.lvVanes)).performItemClick(1);
		// peek leaves the intent queued for abrirFotos, and the same intent is reused later to
		// rebuild the screen or answer v.
		Intent pedido = shadowOf(v).peekNextStartedActivity();
		AnotherActivity a = abrirFotos(v);
		assertEquals("Tomar Foto", a.btnFoto.getText().toString());
		// Item i points at the vehicle's slot i+1: i=0 gives 8_1.jpeg, up to 8_3.jpeg.
		for (int i = 0; i < 3; i++) {
			assertTrue(((CarouselDataItem) a.m_carouselAdapter.getItem(i)).getImgPath().endsWith("/saved_images/8_" + (i + 1) + ".jpeg"));
		}
		tomarFoto(a);
		File foto = new File(a.getFilesDir(), "saved_images/8_1.jpeg");
		BufferedImage guardada = ImageIO.read(foto);
		assertEquals("640x480", guardada.getWidth() + "x" + guardada.getHeight());
		// The carousel adapter returns an ImageView only when the file exists, and a TextView
		// otherwise.
		assertTrue(a.m_carouselAdapter.getView(0, null, a.coverFlow) instanceof ImageView);
		// A new activity from the same intent now finds 8_1.jpeg, so its button offers replacing.
		AnotherActivity otra = Robolectric.buildActivity(AnotherActivity.class, pedido).setup().get();
		assertEquals("Reemplazar Foto", otra.btnFoto.getText().toString());
		otra.btnBorrarFotos.performClick();
		assertFalse(foto.exists());
	}

	@Test
	public void enviarArrumeLaRegistraYElVehiculoPasaAlDespacho() throws Exception {
		ActivityVanesDespachar v = vehiculos();
		ListView lista = v.findViewById(R.id.lvVanes);
		shadowOf(lista).performItemClick(1);
		Intent pedido = shadowOf(v).peekNextStartedActivity();
		AnotherActivity a = abrirFotos(v);
		tomarFoto(a);
		a.btnSend.performClick();
		// Idling runs the work the send posted, so the answer dialog exists before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog respuesta = ShadowAlertDialog.getLatestAlertDialog();
		String mensaje = shadowOf(respuesta).getMessage().toString();
		assertTrue(mensaje, mensaje.startsWith("8_1 ........................ Foto recibida"));
		// LocalDate's ISO form with the dashes removed, in yyyyMMdd form, as in the server's
		// folder name.
		String hoy = java.time.LocalDate.now().toString().replace("-", "");
		// A width of 640 shows that the scaled copy, not the 1280-wide capture, was uploaded.
		assertTrue(ImageIO.read(new File("target/servidor/fotos/F" + hoy + "/DespachoAgencia/8/Arrume/8_1.jpeg")).getWidth() == 640);
		assertTrue(sql("select Imagen from central.dbo.T0400217 where Id=8 and Subproceso='Arrume'").contains("<Imagen>8_1</Imagen>"));
		// Accepting the dialog deletes the local photo and finishes the screen with RESULT_OK.
		respuesta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(new File(a.getFilesDir(), "saved_images/8_1.jpeg").exists());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Robolectric does not carry results between activities, so the test hands v the result
		// itself.
		shadowOf(v).receiveResult(pedido, Activity.RESULT_OK, new Intent());
		assertEquals("Si", ((Despacho) lista.getAdapter().getItem(1)).getFoto());
		shadowOf(lista).performItemClick(1);
		// Once the item's Foto is "Si", the same click leads to the dispatch screen instead of the
		// photos.
		assertTrue(seguir(v) instanceof ActivityDespachoN2);
	}

	@Test
	public void fotoDeCierreDejaCrearRelacionesDeViaje() throws Exception {
		ActivityVanesDespachar v = vehiculos();
		shadowOf((ListView) v.findViewById(R.id.lvVanes)).performItemClick(0);
		ActivityDespachoN2 d = seguir(v);
		// The first time, this menu action opens the photo screen, whose intent is peeked so it
		// can be answered later.
		shadowOf(d).clickMenuItem(R.id.action_crear_rv);
		Intent pedido = shadowOf(d).peekNextStartedActivity();
		AnotherActivity a = abrirFotos(d);
		tomarFoto(a);
		a.btnSend.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(d).receiveResult(pedido, Activity.RESULT_OK, new Intent());
		// After the closing photo, the same menu action opens the screen for creating travel
		// manifests.
		shadowOf(d).clickMenuItem(R.id.action_crear_rv);
		assertTrue(seguir(d) instanceof ActivityGuiasParaRV);
	}
}
