/*
 * Asserts nothing. Each stage's view tree goes to standard output through the recursive print.
 * Optional steps run after the first frame and before the engine log is printed. Game.close() in
 * finally runs even when a stage throws.
 */
package com.linecorp.LGHWAL;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalritra.gof2d.main.GofManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android's part and no more. It starts the loopback CDN the settings point at, fills
 * the LINE platform with an account and a notice, starts the game as a launcher would, lets the
 * GL thread create the surface and draw a frame, and prints what the screen holds and every line
 * that reached the engine. Leaves target/start.png. Run: mvn test -Dtest=StartExample
 * [-Dsteps=back,pause,resume,destroy]
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		Game game = new Game();
		try {
			// Name and content pairs published under the update server's tree, so the update
			// screen has files to fetch.
			game.updateFiles("libhwal.png", "engine update", "data/ui.dat", "ui data");
			game.linePlatform();
			game.serve();
			game.launch(new android.content.Intent(android.content.Intent.ACTION_MAIN));
			System.out.println("== splash, update check");
			print(game.activity.getWindow().getDecorView(), "  ");
			// The controller for the update activity; its view tree is printed before finishUpdate
			// closes it and returns to the game.
			org.robolectric.android.controller.ActivityController<com.dalritra.module.udw.UDWActivity> udw = game.runUpdate();
			System.out.println("== update activity");
			print(udw.get().getWindow().getDecorView(), "  ");
			game.finishUpdate(udw);
			// Reports whether the game window keeps the screen on.
			System.out.println("== game" + ((game.activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 ? ", screen kept on" : ""));
			// The GL callbacks are called directly on the test thread with null arguments, in the
			// order created, changed to 720x1280, draw.
			GofManager.getInstance().GetGLSurface().onSurfaceCreated(null, null);
			GofManager.getInstance().GetGLSurface().onSurfaceChanged(null, 720, 1280);
			GofManager.getInstance().GetGLSurface().onDrawFrame(null);
			print(game.activity.getWindow().getDecorView(), "  ");
			// -Dsteps=back,pause,resume,destroy: what a user does next
			for (String step : System.getProperty("steps", "").split(",")) {
				// With no property, "".split(",") gives one empty string, so no steps run; stray
				// commas are skipped the same way.
				if (step.isEmpty())
					continue;
				System.out.println("== " + step);
				if (step.equals("back"))
					game.activity.onBackPressed();
				else if (step.equals("pause"))
					game.controller.pause();
				else if (step.equals("resume"))
					game.controller.resume();
				else if (step.equals("destroy"))
					game.controller.pause().stop().destroy();
				Game.idle(0);
				Dialog d = Game.dialog();
				// Only a dialog that is showing after the step is printed.
				if (d instanceof AlertDialog && d.isShowing())
					printDialog((AlertDialog) d);
			}
			System.out.println("== engine");
			for (String line : game.hwal)
				System.out.println("  " + line);
			View root = game.activity.getWindow().getDecorView();
			// createBitmap throws on a zero size, so a root that was never laid out still gets a
			// 1x1 bitmap.
			Bitmap bm = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bm));
			try (FileOutputStream os = new FileOutputStream("target/start.png")) {
				// PNG is lossless, so the quality value 100 has no effect.
				bm.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
		} finally {
			game.close();
		}
	}

	/**
	 * Depth-first, two more spaces per level; Button extends TextView, so button captions print
	 * too.
	 */
	static void print(View v, String indent)
	{
		String s = indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight();
		if (v instanceof TextView)
			s += " \"" + ((TextView) v).getText() + "\"";
		if (v instanceof android.widget.ProgressBar)
			s += " progress " + ((android.widget.ProgressBar) v).getProgress();
		System.out.println(s);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	static void printDialog(AlertDialog d)
	{
		System.out.println("  dialog: " + org.robolectric.Shadows.shadowOf(d).getTitle() + " / " + org.robolectric.Shadows.shadowOf(d).getMessage());
		for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			Button btn = d.getButton(b);
			// The null check covers a dialog that lacks one of the two buttons; hidden buttons are
			// left out.
			if (btn != null && btn.getVisibility() == View.VISIBLE)
				System.out.println("  button: " + btn.getText());
		}
	}
}
