package tmpcheck;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.io.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void works() throws Exception {
    File amr = File.createTempFile("voice", ".amr");
    try (FileOutputStream o = new FileOutputStream(amr)) { o.write(new byte[6+320]); }
    System.out.println("JAVA LINE");
    com.nd.media.amr.Amr2WavDecoder.translateFile(amr.getPath());
  }
}
