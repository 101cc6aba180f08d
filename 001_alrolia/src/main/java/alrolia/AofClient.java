package alrolia;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Client connection to a local server on port 6002.
 */
class AofClient{

  public Socket socket;
  public long aofRecordTime = -1;
  public BufferedReader in;
  public DataOutputStream out;
  public String plainName = "<none>";
  public String aofDocumentPath = "";
	
  public AofClient() throws IOException{
    // Connecting in the constructor means a missing server on port 6002 reaches the caller as an
    // IOException.
    socket = new Socket("localhost", 6002);
    in = new BufferedReader(
      new InputStreamReader(socket.getInputStream()));
    out = new DataOutputStream(socket.getOutputStream());
  }		
}
