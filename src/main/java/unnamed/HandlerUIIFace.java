package unnamed;

/**
 * The program behind the canvas: started (and resumed) when the canvas is shown.
 */
public interface HandlerUIIFace {

	public void startPoint();
}
