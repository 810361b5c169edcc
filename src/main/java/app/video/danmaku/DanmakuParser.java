package app.video.danmaku;

import org.json.JSONArray;
import org.json.JSONObject;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Turns the /hjkqdanmu/ answer, a JSON array of {time (s), type, color, size, text}, into danmaku
 * items. A load that failed leaves no data source and gives no items.
 */
public class DanmakuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        if (mDataSource == null) {
            return danmakus;
        }
        JSONArray array = (JSONArray) mDataSource.data();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            BaseDanmaku item = mContext.mDanmakuFactory.createDanmaku(obj.optInt("type", 1));
            item.setTime((long) (obj.optDouble("time", 0) * 1000));
            item.textColor = obj.optInt("color", -1);
            item.textSize = (float) obj.optDouble("size", 20);
            item.text = obj.optString("text");
            danmakus.addItem(item);
        }
        return danmakus;
    }
}
