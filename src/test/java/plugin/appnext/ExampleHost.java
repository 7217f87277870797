package plugin.appnext;

import android.os.Looper;

import com.ansca.corona.CoronaRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the engine, left out of mvn test by its name: runs the Lua file named by
 * -Dlua (example/main.lua when none is named), lets the main looper run until it is idle, as the
 * engine's frames would, then exits the runtime.
 * mvn -q test -Dtest=ExampleHost -Dlua=example/main.lua
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost
{
    @Test
    public void run() throws Exception
    {
        CoronaRuntime runtime = new CoronaRuntime(RuntimeEnvironment.getApplication());
        runtime.runFile(System.getProperty("lua", "example/main.lua"));
        // Runs the posted ad callbacks and event tasks, which would otherwise not run before exit.
        shadowOf(Looper.getMainLooper()).idle();
        // Tells the runtime listeners onExiting before the test ends.
        runtime.exit();
    }
}
