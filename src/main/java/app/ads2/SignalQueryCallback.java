/*
 * Adapts the Google query-info callback to a QueryResultSink. A failure's message is forwarded
 * unchanged, and a success is forwarded with the ad unit id given at construction, the query
 * string and the QueryInfo itself.
 */
package app.ads2;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import signals.QueryResultSink;

public class SignalQueryCallback extends QueryInfoGenerationCallback {
    private QueryResultSink callback;
    private String adUnitId;

    public SignalQueryCallback(String adUnitId, QueryResultSink callback){
        super();
        this.adUnitId = adUnitId;
        this.callback = callback;
    }

    @Override
    public void onFailure(String error) {
        callback.onFailure(error);

    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        this.callback.onSuccess(adUnitId, queryInfo.getQuery(), queryInfo);
    }
}
