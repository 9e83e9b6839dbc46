/*
 * Unzips each module, in list order, into the target directory on a background thread, and shows
 * progress in a ProgressShowShell. The thread touches widgets only through display.syncExec,
 * because SWT widgets may only be used on the UI thread. If any module fails, the modules after it
 * are not extracted, an error box is shown, and successEnd stays false. In every case the shell is
 * disposed at the end, so the caller should read isSuccessEnd only after the shell is gone.
 */
package garvitro.eclipse.installer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * モジュール一式を解凍先フォルダへ順に解凍するバックグラウンド処理.
 */
public class CopyThread extends Thread {
	private final String[] moduleList;

	private final Display display;

	private final ProgressShowShell progresspanel;

	private final String targetDirectory;

	/**
	 * This is volatile because it is written on this thread and read on the UI thread. It becomes
	 * true only after every module has been extracted.
	 */
	private volatile boolean successEnd = false;

	public CopyThread(String[] moduleList, Display display,
			ProgressShowShell progresspanel, String targetDirectory) {
		this.moduleList = moduleList;
		this.display = display;
		this.progresspanel = progresspanel;
		this.targetDirectory = targetDirectory;
	}

	public void run() {
		try {
			for (int i = 0; i < moduleList.length; i++) {
				final String module = moduleList[i];
				// The count is one-based. With 3 modules the bar shows 1 of 3 while the first
				// module is unpacking, and it reaches 3 while the last module is still running.
				final int started = i + 1;
				// syncExec waits until the UI thread has applied the update, and only then does
				// extraction start.
				display.syncExec(() -> {
					progresspanel.label.setText(module);
					progresspanel.progressBar.setMaximum(moduleList.length);
					progresspanel.progressBar.setSelection(started);
				});
				extract(module);
			}
			successEnd = true;
		}
		// 何かエラーが発生した場合: ここで止め、エラーを表示する.
		catch (final Exception ex) {
			ex.printStackTrace();
			display.syncExec(() -> {
				MessageBox msgboxError = new MessageBox(progresspanel.sShell,
						SWT.ICON_ERROR | SWT.OK);
				msgboxError.setText(EcilpseInstallerTI.PRODUCT_NAME);
				msgboxError.setMessage("予期せぬエラーにより処理は異常終了しました\n"
						+ ex.toString());
				msgboxError.open();
			});
		} finally {
			// これで extractFileAllGui のイベントループが終わる.
			display.syncExec(() -> progresspanel.sShell.dispose());
		}
	}

	public boolean isSuccessEnd() {
		return successEnd;
	}

	/**
	 * モジュールの全エントリを、パスを保ったまま解凍先フォルダに書き出す.
	 */
	private void extract(String module) throws IOException {
		try (ZipFile zip = new ZipFile(module)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				Path file = Paths.get(targetDirectory, entry.getName());
				if (entry.isDirectory()) {
					Files.createDirectories(file);
					continue;
				}
				// Parent folders are created here because a file entry can come before its
				// directory entry, or have no directory entry at all.
				Files.createDirectories(file.getParent());
				try (InputStream in = zip.getInputStream(entry)) {
					// If a later module has the same path as an earlier one, REPLACE_EXISTING lets
					// the later module's file win.
					Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
