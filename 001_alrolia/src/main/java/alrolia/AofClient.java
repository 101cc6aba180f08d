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
    // The AOF recorder greets with key=value lines ended by an empty line: plain_name,
    // document_path (ending with a separator) and record_time (its record clock in ms). A server
    // that does not greet within 2 s is not taken for one.
    try {
      socket.setSoTimeout(2000);
      String line;
      while ((line = in.readLine()) != null && line.length() > 0) {
        String value = line.substring(line.indexOf('=') + 1);
        if (line.startsWith("plain_name="))
          plainName = value;
        else if (line.startsWith("document_path="))
          aofDocumentPath = value;
        else if (line.startsWith("record_time="))
          aofRecordTime = Long.parseLong(value.trim());
      }
      socket.setSoTimeout(0);
    } catch (IOException e) {
      socket.close();
      throw e;
    }
  }		
}
