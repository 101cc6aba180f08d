package alrolia;

/** Interface for objects which want to know
    immediately when the user the zoom or scroll.
    @see ZoomScrollObj
*/
public interface ZoomScrollListener {

  /** Will be called everytime the zoom value changes.
    @param zoom New zoom value (1.0 is normal zoom).
  */
  public void zoomChanged(double zoom);

  /** Will be called everytime the hotSpot in the zoomed
    picture changes (the part of the picture which the
    ZoomScrollObj's ScrollPane shows).
    @param hotSpot New DPair point, which will be in the
    middle of the zoomed (and scrolled) picture.
  */
  public void hotSpotChanged(DPair hotSpot);

}
