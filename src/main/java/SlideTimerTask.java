import java.util.TimerTask;

//******************************************************************************
// Handle timing for the slideshow
//******************************************************************************

final class SlideTimerTask extends TimerTask  {
	 /**
	  * The slideshow this task moves forward on each timer tick.
	  */
	 private final SlideshowCanvas canvas;

	/**
	 *
	 *  @param s instance of an Slideshow
	 **/
	SlideTimerTask(
	   final SlideshowCanvas s
	   ){
		  canvas = s;
	} 


     /**
      * Runs on the Timer thread, so nextArticle runs outside the UI event thread; repaint only
      * schedules the redraw.
      */
     public final void run() {
		 canvas.nextArticle();
		 canvas.repaint();
     }


}
