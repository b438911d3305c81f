package converter;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

/**
 * Converts Chinese text from traditional to simplified script, handing on to opencc4j.
 */
public class TextConverter {
    private static TextConverter instance;

    public static synchronized TextConverter getInstance() {
        if (instance == null) {
            instance = new TextConverter();
        }
        return instance;
    }

    /** Fails with IOException when opencc4j cannot load its dictionaries. */
    public String convert(String traditional) throws IOException {
        try {
            return ZhConverterUtil.toSimple(traditional);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
