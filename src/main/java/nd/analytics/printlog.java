/*
 * Writes one line of text to a new file named from filePath, a yyyyMMdd_kkmmss timestamp and
 * _devtester.log. filePath must end with a separator to point into a directory, and IO errors are
 * only printed.
 */
package nd.analytics;

import android.text.format.DateFormat;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class printlog
{
	public static void writeLog(String printText,String filePath)
	{	
			
		CharSequence timestamp=DateFormat.format("yyyyMMdd_kkmmss",System.currentTimeMillis());
		String testRecord=filePath+timestamp+"_"+"devtester"+".log";
		
		try (FileOutputStream logfile=new FileOutputStream(testRecord))
		{
			OutputStreamWriter log=new OutputStreamWriter(logfile);
			BufferedWriter out=new BufferedWriter(log);
			
			out.write(printText);
			out.newLine();
			out.close();
			log.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		
	}
	
}
