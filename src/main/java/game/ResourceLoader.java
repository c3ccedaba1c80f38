/*
 * Loads bundled resources from the /x/ folder, either as an Image or as a raw byte array, printing
 * failures and returning null. loadBytes is an instance method, so callers reach it through the
 * shared instance that getInstance creates on first use.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
  private static ResourceLoader instance;

  public static Image loadImage(String name)
  {
    try
    {
      return Image.createImage(new StringBuffer().append("/x/").append(name).toString());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public final byte[] loadBytes(String name)
  {
    DataInputStream in = null;
    try
    {
      in = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/x/").append(name).toString()));

      ByteArrayOutputStream out = new ByteArrayOutputStream();

      // Copies the stream in 100-byte chunks until read reports the end.
      byte[] chunk = new byte[100];

      int read;
      while ((read = in.read(chunk)) != -1)
      {
        out.write(chunk, 0, read);
      }

      return out.toByteArray();
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("Err loading ").append(name).append(": ").append(e.getMessage()).toString());
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
      }
      catch (Exception e) {}
    }
    return null;
  }

  /**
   * Created on the first call and reused afterwards.
   */
  public static ResourceLoader getInstance()
  {
    if (instance == null)
      instance = new ResourceLoader();
    return instance;
  }
}
