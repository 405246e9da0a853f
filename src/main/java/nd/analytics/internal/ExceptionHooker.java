/*
 * Installs a process-wide uncaught-exception handler that records the stack trace, time and app
 * version of a crash through NdBufferData.writeException. It then passes the same exception to
 * whichever default handler was in place before. hookSys must run first, and after handing one
 * exception to the previous handler the hooker is detached.
 */
package nd.analytics.internal;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import nd.analytics.internal.entity.ExceptionStack;

public class ExceptionHooker
{

    final class HookHandler implements Thread.UncaughtExceptionHandler
    {
        @Override
        public void uncaughtException(Thread thread, Throwable e)
        {
            hook(thread, e);
            relayToSys(thread, e);
        }
    }

    private Thread.UncaughtExceptionHandler mHookHandler = new HookHandler();

    private Thread.UncaughtExceptionHandler mSysHandler;

    public void hookSys()
    {
        // A previous handler is captured and replaced only while none is held, so calling this
        // again after a successful hook changes nothing.
        if (mSysHandler == null)
        {
            mSysHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(mHookHandler);
        }
    }

    private void relayToSys(Thread thread, Throwable e)
    {
        if (mSysHandler != null)
        {
            // The previous default is restored before delegating, so a later uncaught exception
            // skips hook and goes straight to that handler.
            Thread.setDefaultUncaughtExceptionHandler(mSysHandler);
            mSysHandler.uncaughtException(thread, e);
            mSysHandler = null;
        }
    }

    private void hook(Thread thread, Throwable e)
    {
        String content = formatError(thread, e);
        ExceptionStack data = new ExceptionStack();
        data.content = content;
        if (data.content == null)
        {
            data.content = "";
        }
        data.time = System.currentTimeMillis();
        data.version = PhoneProperty.getAppVersion();
        NdBufferData.writeException(data);
    }

    private static String formatError(Thread thread, Throwable e)
    {
        // The trace is printed into memory. 256 is only the starting capacity and the buffer grows
        // as needed, and toString decodes with the platform default charset.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(256);
        PrintStream printStream = new PrintStream(outputStream, false);
        e.printStackTrace(printStream);
        printStream.flush();
        printStream.close();
        String result = outputStream.toString();
        return result;
    }
}
