package com.pelveria.pay.MoneyTransferNewV1.SenderKYCDetails

/** The RD service's PidOptions: one finger, XML PID data, production environment. */
object DeviceScanFormateKYC {
    fun createPidOptXML(format: String): String {
        return "<?xml version=\"1.0\"?><PidOptions ver=\"1.0\">" +
                "<Opts fCount=\"1\" fType=\"2\" iCount=\"0\" pCount=\"0\" format=\"$format\" pidVer=\"2.0\"" +
                " timeout=\"10000\" posh=\"UNKNOWN\" env=\"P\"/>" +
                "<CustOpts/></PidOptions>"
    }
}
