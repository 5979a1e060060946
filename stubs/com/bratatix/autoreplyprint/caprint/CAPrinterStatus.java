/*
 * STAND-IN: this is not the maker's native printing SDK's status class. That SDK cannot be had,
 * so this class takes its place. Instead of decoding the SDK's status words it reuses the
 * project's own decoder, com.lvrenyang.dsprint.DSAutoReplyProto.AutoReplyModePrinterStatusHelper,
 * which reads the same two words the stand-in AutoReplyPrint.CP_Printer_GetPrinterStatusInfo
 * fills from DSAutoReplyProto (error status and info status).
 */
package com.bratatix.autoreplyprint.caprint;

import com.lvrenyang.dsprint.DSAutoReplyProto;

/**
 * errorStatus() and the ERROR_... tests come from AutoReplyModePrinterStatusHelper: status is the
 * error word, statusEx the info word.
 */
public class CAPrinterStatus extends DSAutoReplyProto.AutoReplyModePrinterStatusHelper {

    /**
     * statusEx2 is taken for the SDK's call shape only. The auto-reply protocol has no third
     * status word, so the stand-in always reports 0 there and nothing is decoded from it.
     */
    public CAPrinterStatus(long status, long statusEx, long statusEx2) {
        super(status, statusEx);
    }
}
