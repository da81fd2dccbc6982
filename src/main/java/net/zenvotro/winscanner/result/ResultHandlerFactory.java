/*
 * Turns a decoded barcode into the handler that acts on it. ZXing's ResultParser first parses the
 * raw Result into a typed ParsedResult, and that type selects which handler class is built around
 * the activity. Types without a case of their own are treated as plain text.
 */
package net.zenvotro.winscanner.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import net.zenvotro.winscanner.WinScannerActivity2015;

/**
 * Manufactures {@link ResultHandler}s based on the type of a barcode which has been decoded.
 */
public final class ResultHandlerFactory {

    private ResultHandlerFactory() {}

    /**
     * Product, ISBN and text handlers also receive the raw Result, while every other handler gets
     * only the activity and the parsed result. A new handler is built on each call.
     */
    public static ResultHandler makeResultHandler(WinScannerActivity2015 activity, Result rawResult) {
        ParsedResult result = parseResult(rawResult);
        ResultHandler resultHandler;
        switch (result.getType()) {
          case ADDRESSBOOK:
            resultHandler = new AddressBookResultHandler(activity, result);
            break;
          case EMAIL_ADDRESS:
            resultHandler = new EmailAddressResultHandler(activity, result);
            break;
          case PRODUCT:
            resultHandler = new ProductResultHandler(activity, result, rawResult);
            break;
          case URI:
            resultHandler = new URIResultHandler(activity, result);
            break;
          case WIFI:
            resultHandler = new WifiResultHandler(activity, result);
            break;
          // we support geo, tel, sms, and calendar
            case GEO:
            resultHandler = new GeoResultHandler(activity, result);
            break;
            case TEL:
            resultHandler = new TelResultHandler(activity, result);
            break;
            case SMS:
            resultHandler = new SMSResultHandler(activity, result);
            break;
            case CALENDAR:
            resultHandler = new CalendarResultHandler(activity, result);
              break;
          case ISBN:
            resultHandler = new ISBNResultHandler(activity, result, rawResult);
            break;
          // Any parsed type not listed above falls back to the text handler, so the method never
          // returns null.
          default:
            resultHandler = new TextResultHandler(activity, result, rawResult);
        }
        return resultHandler;

    }

    private static ParsedResult parseResult(Result rawResult) {
        return ResultParser.parseResult(rawResult);
    }

}
