/*
 * Moves a file to or from an FTP server and reports the outcome as a local broadcast tagged with
 * the caller's requestId. Each upload or download builds its own FTPClient, connects, logs in when
 * a user is set and checks that the last reply is a 2xx code. It then switches to binary and
 * passive mode, transfers the file, logs out and disconnects. Success is broadcast under
 * FTP_RESPONSE, and each failure, whether returned or thrown as an Exception, under FTP_ERROR.
 * Both methods block on network I/O, so they belong off the main thread.
 */
package leo.utils.webservice;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import leo.utils.G;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FTPCaller {

  private String ip;
  /**
   * The port is unboxed when connecting, so a null port throws and the transfer ends in ERROR.
   */
  private Integer port;
  /**
   * When user is null, login is skipped, and the connect reply alone must be 2xx.
   */
  private String user;
  private String pass;

  public FTPCaller(final String ip,
                   final Integer port,
                   final String user,
                   final String pass) {

    this.ip = ip;
    this.port = port;
    this.user = user;
    this.pass = pass;
  }

  public void upload(final String localFilePath,
                     final String requestId) {

    // Without a directory, the file goes to the server's current directory, named by the part of
    // the path from its last slash.
    upload(localFilePath, null, requestId);
  }

  public void upload(final String localFilePath,
                     final String remoteDirectory,
                     final String requestId) {

    final FTPClient ftpClient = new FTPClient();

    try {

      ftpClient.connect(ip, port);

      // log in only when a user name is given
      if ( user != null )
        ftpClient.login(user, pass);

      // After a login this is the login reply (230 on success, 530 when refused); without a login
      // it is the connect greeting, usually 220. Anything not starting with "2" skips the
      // transfer.
      if (ftpClient.getReplyString().startsWith("2")) {

        // Binary type keeps the bytes unchanged, whereas the default ASCII type may rewrite line
        // endings.
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        final BufferedInputStream buffIn;
        buffIn = new BufferedInputStream(new FileInputStream(localFilePath));

        // Passive mode has the client open the data connection to a port the server names.
        ftpClient.enterLocalPassiveMode();
        // The name keeps its leading slash: "/sdcard/a.jpg" with directory "in" stores
        // "in//a.jpg". A path without any slash throws and ends in ERROR.
        // A refused or aborted transfer returns false and ends in ERROR.
        final boolean result;
        try {
          result = ftpClient.storeFile((remoteDirectory != null ? remoteDirectory + "/" : "") + localFilePath.substring(localFilePath.lastIndexOf("/")), buffIn);
        } finally {
          // Closes the local file even when storeFile throws.
          buffIn.close();
        }

        ftpClient.logout();
        ftpClient.disconnect();

        sendBroadcastMessage(requestId, result ? ResponseType.SUCCESS : ResponseType.ERROR);
      } else {
        System.out.println(ftpClient.getReplyString());
        sendBroadcastMessage(requestId, ResponseType.ERROR);
      }
    } catch (final Exception e) {
      e.printStackTrace();
      sendBroadcastMessage(requestId, ResponseType.ERROR);
    } finally {
      // Runs on every path, including after an exception. Anything thrown here, even after the
      // disconnect above, is only printed.
      try {
        ftpClient.disconnect();
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void download(final String localFilePath,
                       final String serverPath,
                       final String requestId) {

    final FTPClient ftpClient = new FTPClient();

    try {

      ftpClient.connect(ip, port);

      // log in only when a user name is given
      if ( user != null )
        ftpClient.login(user, pass);

      if (ftpClient.getReplyString().startsWith("2")) {

        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

        // Opening the stream creates or truncates the local file before any transfer. A missing
        // parent directory throws here and ends in ERROR.
        final FileOutputStream fos = new FileOutputStream(new File(localFilePath));

        ftpClient.enterLocalPassiveMode();
        boolean result;
        try {
          result = ftpClient.retrieveFile(serverPath, fos);
        } catch (final Exception e) {
          // A transfer broken off leaves no partial file.
          fos.close();
          new File(localFilePath).delete();
          throw e;
        }

        // retrieveFile returns false when the server refuses the file. In that case the ERROR
        // broadcast carries a fixed message text under RESULT, and the local file is deleted.
        if (result) {
          fos.flush();
          fos.close();
          sendBroadcastMessage(requestId, ResponseType.SUCCESS);
        } else {
          fos.close();
          System.out.println(ftpClient.getReplyString());
          sendBroadcastMessage(requestId, ResponseType.ERROR, "\u0641\u0627\u06cc\u0644 \u0642\u0627\u0628\u0644 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u06cc\u0633\u062a");
          try {
            new File(localFilePath).delete();
          } catch (final Exception e) {
            e.printStackTrace();
          }
        }

        ftpClient.logout();
        ftpClient.disconnect();

      } else {
        System.out.println(ftpClient.getReplyString());
        sendBroadcastMessage(requestId, ResponseType.ERROR);
      }
    } catch (final Exception e) {
      e.printStackTrace();
      sendBroadcastMessage(requestId, ResponseType.ERROR);
    } finally {
      try {
        ftpClient.disconnect();
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static enum ResponseType {

    SUCCESS,
    ERROR
  }

  /**
   * SUCCESS goes out under FTP_RESPONSE and ERROR under FTP_ERROR, each with REQUEST_ID, plus
   * RESULT when msg is not null. LocalBroadcastManager delivers only to receivers registered with
   * it in this process.
   */
  private static void sendBroadcastMessage(final String requestId,
                                           final ResponseType type,
                                           final String msg) {
    Intent intent;
    switch (type) {
      case SUCCESS:
        System.out.println("[i][FTP] OK : " + requestId);
        intent = new Intent(ResultKey.FTP_RESPONSE);
        intent.putExtra(ResultKey.REQUEST_ID, requestId);

        if ( msg != null )
          intent.putExtra(ResultKey.RESULT, msg);
        LocalBroadcastManager.getInstance(G.gContext).sendBroadcast(intent);
        break;

      case ERROR:

        System.out.println("[w][FTP] FAILED : " + requestId);

        intent = new Intent(ResultKey.FTP_ERROR);
        intent.putExtra(ResultKey.REQUEST_ID, requestId);

        if ( msg != null )
          intent.putExtra(ResultKey.RESULT, msg);

        LocalBroadcastManager.getInstance(G.gContext).sendBroadcast(intent);
        break;

      default:
        break;
    }
  }

  private static void sendBroadcastMessage(final String requestId,
                                           final ResponseType type) {

    sendBroadcastMessage(requestId, type, null);
  }



  /**
   * Receivers filter on FTP_RESPONSE or FTP_ERROR and match REQUEST_ID to the id they passed in.
   */
  public static class ResultKey {

    public static final String FTP_RESPONSE = "ftpResponse";
    public static final String FTP_ERROR = "ftpError";
    public static final String REQUEST_ID = "requestId";
    public static final String RESULT = "result";
  }
}
