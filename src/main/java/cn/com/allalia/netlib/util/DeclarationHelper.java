/*
 * Picks a declaration request entity by order type. It also keeps a trade rate entity as a JSON
 * string through SpUtils, using the application context, so the entity can be rebuilt later.
 */
package cn.com.allalia.netlib.util;

import android.text.TextUtils;

import cn.com.allalia.netlib.app.AllaLia;
import cn.com.allalia.netlib.entity.trade.req.DeclarationCloseEmptyEntity;
import cn.com.allalia.netlib.entity.trade.req.DeclarationCloseMoreEntity;
import cn.com.allalia.netlib.entity.trade.req.DeclarationOpenEmptyEntity;
import cn.com.allalia.netlib.entity.trade.req.DeclarationOpenMoreEntity;
import cn.com.allalia.netlib.entity.trade.req.DeclarationReqEntity;
import cn.com.allalia.netlib.entity.trade.rsp.TradeRateEntity;

import com.google.gson.Gson;

public class DeclarationHelper {

    // type: 0 开多, 1 开空, 2 平多, 其他 平空
    public static DeclarationReqEntity createDeclaration(int type, String accountNo, String symbol, String price) {
        // Any other type, including negatives and values above 2, falls through to the close-empty
        // entity.
        if (type == 0) {
            return new DeclarationOpenMoreEntity(accountNo, symbol, price);
        } else if (type == 1) {
            return new DeclarationOpenEmptyEntity(accountNo, symbol, price);
        } else if (type == 2) {
            return new DeclarationCloseMoreEntity(accountNo, symbol, price);
        } else {
            return new DeclarationCloseEmptyEntity(accountNo, symbol, price);
        }
    }

    /**
     * Saved as JSON under "allalia_rate", the same key that loadTradeRate reads.
     */
    public static void saveTradeRate(TradeRateEntity tradeRateEntity) {
        SpUtils.put(AllaLia.getInstance().getApplication(), "allalia_rate", new Gson().toJson(tradeRateEntity));
    }

    public static TradeRateEntity loadTradeRate() {
        // The empty default means nothing has been saved. That case, a parse failure, or JSON that
        // Gson maps to null all return null, so callers must handle null.
        String rateJson = (String) SpUtils.get(AllaLia.getInstance().getApplication(), "allalia_rate", "");
        if (TextUtils.isEmpty(rateJson)) {
            return null;
        }
        TradeRateEntity tradeRateEntity;
        try {
            // Gson throws on malformed text, and the catch turns any exception into a null result.
            tradeRateEntity = new Gson().fromJson(rateJson, TradeRateEntity.class);
        } catch (Exception e) {
            return null;
        }
        if (tradeRateEntity != null) {
            return tradeRateEntity;
        } else {
            return null;
        }
    }
}
