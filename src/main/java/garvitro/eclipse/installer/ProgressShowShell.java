/*
 * Holds the progress window's shell, label and bar in public fields. These stay null until
 * createSShell builds them. CopyThread then updates them and disposes the shell.
 */
package garvitro.eclipse.installer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 解凍の進捗を表示するウィンドウ.
 */
public class ProgressShowShell {
	public Shell sShell = null;

	/** 解凍中のモジュール名. */
	public Label label = null;

	public ProgressBar progressBar = null;

	/**
	 * This method initializes sShell
	 */
	public void createSShell() {
		sShell = new Shell();
		label = new Label(sShell, SWT.NONE);
		progressBar = new ProgressBar(sShell, SWT.NONE);
		sShell.setText(EcilpseInstallerTI.PRODUCT_NAME);
		// The sizes are fixed. The label sits above the bar, and both are 390 wide inside a
		// 420-wide window.
		sShell.setSize(new Point(420, 110));
		label.setBounds(new Rectangle(10, 10, 390, 20));
		progressBar.setBounds(new Rectangle(10, 40, 390, 20));
	}
}
