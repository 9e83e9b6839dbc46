/*
 * Prints a console banner, then guides the user through SWT dialogs: an info box, a directory
 * chooser and a confirmation box, returning early if any of them is cancelled. Once the user
 * confirms, it opens a progress shell and starts a CopyThread with the fixed module list and the
 * chosen directory. The calling thread then runs the SWT event loop until that progress shell is
 * disposed, and afterwards shows a completion box only if the thread reports success. Exceptions
 * and errors in the copy phase are shown in an error box and printed, and the default display is
 * disposed in a finally block.
 */
package garvitro.eclipse.installer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Eclipse 一式の解凍を GUI で支援するツールの起動クラス.
 */
public class EcilpseInstallerTI {
	public static final String PRODUCT_VERSION = "2005.03.26";

	public static final String PRODUCT_NAME = "Ecilpse 解凍支援ツール (Visual Editorエディション)";

	/**
	 * Archive names handed unchanged to CopyThread as its work list.
	 */
	public static final String[] MODULE_LIST = new String[] {
			"eclipse-SDK-3.0.2-win32.zip",
			"NLpack-eclipse-SDK-3.0.x-win32.zip",
			"emf-sdo-runtime-3.0.1.zip",
			"GEF-runtime-3.0.1.zip",
			"VE-runtime-1.0.2.1.zip",
			"NLpack-VE-runtime-1.0.x.zip",
			"JEM-runtime-1.0.2.1.zip", };

	/**
	 * Set only in the copy phase of extractFileAllGui and null until then.
	 */
	private CopyThread thread = null;

	private ProgressShowShell progresspanel = null;

	/**
	 * Any Throwable escaping the banner or the GUI flow gives exit status 1; a normal return,
	 * including a user cancel, gives 0.
	 */
	public static final void main(String[] args) {
		try {
			EcilpseInstallerTI.prompt();
			new EcilpseInstallerTI().extractFileAllGui();
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
		// Also stops any other threads still running.
		System.exit(0);
	}

	public static final void prompt() {
		System.out.println(EcilpseInstallerTI.PRODUCT_NAME + " ("
				+ EcilpseInstallerTI.PRODUCT_VERSION + ")");
		System.out.println("Copyright (C) 2001-2005 Hanako Sample");
		System.out
				.println("This library is free software, and you are welcome to redistribute it under certain conditions.");
	}

	/**
	 * モジュール解答〜コピーまでを行う.
	 */
	public final void extractFileAllGui() {
		Display display = null;

		try {
			display = Display.getDefault();
			Shell shell = new Shell(display);

			MessageBox msgbox = new MessageBox(shell, SWT.OK | SWT.CANCEL
					| SWT.ICON_INFORMATION);
			msgbox.setText(EcilpseInstallerTI.PRODUCT_NAME);
			msgbox
					.setMessage(EcilpseInstallerTI.PRODUCT_NAME
							+ " ("
							+ EcilpseInstallerTI.PRODUCT_VERSION
							+ ")"
							+ "\n\n"
							+ "このプログラムは Eclipse Visual Editor 一式の解凍を支援するツールです。\n"
							+ "解凍先フォルダを選択するだけで、指定のディレクトリに一括解凍インストールを行うことができます.\n"
							+ "※基本的に新規フォルダを選択するようにしてください.");
			// Cancel and closing the box both give a value other than SWT.OK, so the run ends
			// here, and the finally block still disposes the display.
			if (msgbox.open() != SWT.OK) {
				return;
			}

			DirectoryDialog dirDialog = new DirectoryDialog(shell);
			dirDialog.setText(EcilpseInstallerTI.PRODUCT_NAME);
			dirDialog.setMessage("Eclipseを解凍する解凍先フォルダを選択してください。\n"
					+ "指定フォルダの1階層下にeclipseフォルダを作成します.");
			String targetDirectory = dirDialog.open();

			// DirectoryDialog.open returns null when the user cancels the chooser.
			if (targetDirectory == null) {
				MessageBox msgboxCancel = new MessageBox(shell,
						SWT.ICON_WARNING | SWT.OK);
				msgboxCancel.setText(EcilpseInstallerTI.PRODUCT_NAME);
				msgboxCancel.setMessage("ユーザの選択により、処理を中断しました");
				msgboxCancel.open();
				return;
			}

			// 処理対象選択ダイアログ.
			msgbox = new MessageBox(shell, SWT.OK | SWT.CANCEL
					| SWT.ICON_QUESTION);
			msgbox.setText(EcilpseInstallerTI.PRODUCT_NAME);
			msgbox.setMessage("フォルダ [" + targetDirectory
					+ "] に対して解凍を行います。よろしいですか？");
			// 「OK」以外.
			if (msgbox.open() != SWT.OK) {
				MessageBox msgboxCancel = new MessageBox(shell,
						SWT.ICON_WARNING | SWT.OK);
				msgboxCancel.setText(EcilpseInstallerTI.PRODUCT_NAME);
				msgboxCancel.setMessage("ユーザの選択により、処理を中断しました");
				msgboxCancel.open();
				return;
			}

			// ここから実際のコピー処理.
			try {
				System.out
						.println("ここでプログレスメーターは生成しています.");
				progresspanel = new ProgressShowShell();
				progresspanel.createSShell();
				progresspanel.sShell.open();

				// ここでコピー処理のバックグラウンド実行はじめる.
				thread = new CopyThread(MODULE_LIST, display, progresspanel,
						targetDirectory);
				thread.start();

				// The main thread must keep dispatching events so the progress shell stays
				// responsive while CopyThread runs; nothing in this method disposes the shell, so
				// the loop ends only when it is disposed elsewhere.
				while (!progresspanel.sShell.isDisposed()) {
					if (!display.readAndDispatch())
						display.sleep();
				}

				// Checked only after the loop ends; when it is false, no box is shown here.
				if (thread.isSuccessEnd()) {
					msgbox = new MessageBox(shell, SWT.ICON_INFORMATION
							| SWT.OK);
					msgbox.setText(EcilpseInstallerTI.PRODUCT_NAME);
					msgbox.setMessage("処理完了");
					msgbox.open();
				}
			}
			// 何かエラーが発生した場合.
			catch (Exception ex) {
				MessageBox msgboxError = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msgboxError.setText(EcilpseInstallerTI.PRODUCT_NAME);
				msgboxError.setMessage("予期せぬエラーにより処理は異常終了しました\n"
						+ ex.toString());
				msgboxError.open();

				ex.printStackTrace();
			}
			// 何かエラーが発生した場合.
			catch (Error er) {
				MessageBox msgboxError = new MessageBox(shell,
						SWT.ICON_ERROR | SWT.OK);
				msgboxError.setText(EcilpseInstallerTI.PRODUCT_NAME);
				msgboxError.setMessage("予期せぬエラーにより処理は異常終了しました\n"
						+ er.toString());
				msgboxError.open();

				er.printStackTrace();
			}
		} finally {
			// Disposing the display also disposes the shells created on it.
			if (display != null)
				display.dispose();
		}
	}

}
