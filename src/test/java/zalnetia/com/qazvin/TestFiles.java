package zalnetia.com.qazvin;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/** Files in tests: each test has its own storage, while FileProvider keeps the roots it saw first. */
public final class TestFiles {
    private TestFiles() {
    }

    /** Call in @Before of a test that hands out or opens FileProvider Uris. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
