package unnamed;

import com.quabedor.Quabedor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/*
 HandlerUI.java:
 the program's one full-screen canvas: it starts (and resumes) the program when shown, paints
 the engine's current screen and hands it the keys as (key code, game action)
 */
public class HandlerUI extends Canvas {
	private final HandlerUIIFace program;

	public HandlerUI(HandlerUIIFace program) {
		this.program = program;
		Quabedor.handler = this;
		setFullScreenMode(true);
		Display.getDisplay(Quabedor.getMidlet()).setCurrent(this);
	}

	protected void showNotify() {
		program.startPoint();
	}

	protected void paint(Graphics g) {
		TextUtil engine = TextUtil.getApplication();
		if (engine != null && engine.getCurrent() != null) {
			engine.getCurrent().draw(g);
		}
	}

	/**
	 * The game action of a key: the JAD's key codes first, soft keys have none.
	 */
	public int getAction(int keyCode) {
		if (keyCode == Quabedor.getLeftSoftKeyCode() || keyCode == Quabedor.getRightSoftKeyCode()) {
			return 0;
		} else if (keyCode == Quabedor.getUpKeyCode()) {
			return UP;
		} else if (keyCode == Quabedor.getDownKeyCode()) {
			return DOWN;
		} else if (keyCode == Quabedor.getLeftKeyCode()) {
			return LEFT;
		} else if (keyCode == Quabedor.getRightKeyCode()) {
			return RIGHT;
		} else if (keyCode == Quabedor.getOkKeyCode()) {
			return FIRE;
		}
		try {
			return getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	protected void keyPressed(int keyCode) {
		TextUtil engine = TextUtil.getApplication();
		if (engine != null && engine.getCurrent() != null) {
			engine.getCurrent().onKeyEvent(keyCode, getAction(keyCode));
			repaint();
		}
	}

	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}
}
