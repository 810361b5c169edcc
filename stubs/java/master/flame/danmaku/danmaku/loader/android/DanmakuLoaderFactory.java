// Stand-in for DanmakuFlameMaster (not served): the acfun loader reads a JSON array.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

    public static final String TAG_ACFUN = "acfun";

    public static ILoader create(String tag) {
        // The tag is ignored, so any tag gets this JSON loader; DanmakuFlameMaster returns null
        // for a tag it does not know.
        return new ILoader() {
            private IDataSource<JSONArray> source;

            @Override
            public void load(InputStream in) throws IllegalDataException {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    JSONArray array = new JSONArray(out.toString("UTF-8"));
                    source = () -> array;
                } catch (IOException | JSONException e) {
                    throw new IllegalDataException(e);
                }
            }

            @Override
            public IDataSource<JSONArray> getDataSource() {
                return source;
            }
        };
    }
}
