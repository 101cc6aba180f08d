package alrolia.io;

import java.awt.FileDialog;

class DialogOpener implements Runnable
{
  private FileDialog fd;
  private Recorder rec;
  public DialogOpener(Recorder rec,FileDialog fd)
    {
      this.fd = fd;
      this.rec = rec;
    }
  public void run()
    {
      // FileDialog is modal, so show() returns only once the dialog closes and getFile() is set.
      fd.show();
      if(fd.getFile() != null)
	Recorder.setFileName(fd.getDirectory() + fd.getFile());
      else
	Recorder.setFileName("<none>");
      //notify the recorder once the dialog is closed
      if(rec != null)
	rec.okSaveAnimation();
    }
}
