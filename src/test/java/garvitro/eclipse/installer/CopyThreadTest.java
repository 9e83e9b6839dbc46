package garvitro.eclipse.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Joins ProgressShowShell and CopyThread as extractFileAllGui does, and drives extractFileAllGui
 * itself with key presses. Needs a display (xvfb-run).
 */
public class CopyThreadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File zip(String name, String... pathsAndContents) throws IOException {
		File file = new File(tmp.getRoot(), name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry("eclipse/"));
			for (int i = 0; i < pathsAndContents.length; i += 2) {
				out.putNextEntry(new ZipEntry(pathsAndContents[i]));
				out.write(pathsAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	/** Runs the thread as extractFileAllGui does; any message box is answered with Return. */
	private CopyThread unpack(File target, String... modules) {
		Display display = Display.getDefault();
		try {
			ProgressShowShell progresspanel = new ProgressShowShell();
			progresspanel.createSShell();
			progresspanel.sShell.open();
			display.timerExec(500, new Runnable() {
				public void run() {
					if (progresspanel.sShell.isDisposed())
						return;
					Event key = new Event();
					key.type = SWT.KeyDown;
					key.character = SWT.CR;
					key.keyCode = SWT.CR;
					display.post(key);
					key.type = SWT.KeyUp;
					display.post(key);
					display.timerExec(500, this);
				}
			});
			CopyThread thread = new CopyThread(modules, display, progresspanel,
					target.getPath());
			thread.start();
			while (!progresspanel.sShell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
			return thread;
		} finally {
			display.dispose();
		}
	}

	@Test
	public void unpacksEveryModuleIntoOneTree() throws Exception {
		File first = zip("a.zip", "eclipse/eclipse.ini", "old", "eclipse/plugins/p/a.txt", "a");
		File second = zip("b.zip", "eclipse/eclipse.ini", "new", "eclipse/features/b.txt", "b");
		File target = tmp.newFolder("target");

		CopyThread thread = unpack(target, first.getAbsolutePath(), second.getAbsolutePath());

		assertTrue(thread.isSuccessEnd());
		assertEquals("new", read(target, "eclipse/eclipse.ini"));
		assertEquals("a", read(target, "eclipse/plugins/p/a.txt"));
		assertEquals("b", read(target, "eclipse/features/b.txt"));
	}

	@Test
	public void missingModuleStopsWithError() throws Exception {
		File first = zip("a.zip", "eclipse/a.txt", "a");
		File third = zip("c.zip", "eclipse/c.txt", "c");
		File target = tmp.newFolder("target");

		CopyThread thread = unpack(target, first.getAbsolutePath(),
				new File(tmp.getRoot(), "missing.zip").getAbsolutePath(), third.getAbsolutePath());

		assertFalse(thread.isSuccessEnd());
		assertTrue(new File(target, "eclipse/a.txt").exists());
		assertFalse(new File(target, "eclipse/c.txt").exists());
	}

	@Test
	public void confirmedFolderStartsTheCopyOnce() throws Exception {
		Display display = Display.getDefault();
		// Keys sent with Display.post do not reach GTK's folder dialog; Robot's do.
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		Thread typist = new Thread(() -> {
			// Without a window manager, keys go to the window under the pointer.
			robot.mouseMove(100, 100);
			// Intro: Tab to OK. Folder dialog: type the path. Confirm: Tab to OK. Then the error box.
			String[] steps = { "\t\n", tmp.getRoot() + "\n", "\t\n", "\n" };
			robot.delay(2000);
			for (int i = 0; !display.isDisposed(); i++) {
				// Escape ends any dialog left open, so a missed step fails the test instead of hanging it.
				for (char c : (i < steps.length ? steps[i] : "\u001b").toCharArray()) {
					robot.keyPress(KeyEvent.getExtendedKeyCodeForChar(c));
					robot.keyRelease(KeyEvent.getExtendedKeyCodeForChar(c));
				}
				robot.delay(2000);
			}
		});
		typist.start();
		PrintStream err = System.err;
		ByteArrayOutputStream traces = new ByteArrayOutputStream();
		System.setErr(new PrintStream(traces, true));
		try {
			new EcilpseInstallerTI().extractFileAllGui();
		} finally {
			System.setErr(err);
		}

		// The working folder holds none of the modules, so the first one fails: once, as one copy runs.
		String failure = "NoSuchFileException: " + EcilpseInstallerTI.MODULE_LIST[0];
		assertEquals(1, traces.toString().split(failure, -1).length - 1);
	}

	private static String read(File target, String path) throws IOException {
		return new String(Files.readAllBytes(new File(target, path).toPath()), StandardCharsets.UTF_8);
	}
}
