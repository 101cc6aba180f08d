/*
 * Declares a Thread subclass that holds a client Socket field.
 */
package alrolia.io;

import java.net.Socket;

class RecordableListener extends Thread {

  Socket client;
  
  public RecordableListener(String connectTo,int port) {
  
  
  
  
  }

  public void run() {
  
  }




}
