// Stands in for the SMS service the backend sends verification codes through: it prints each
// message to System.out instead of sending it and keeps the last code per mobile (lastCode).
package com.dorvaren.stub.server;

import java.util.HashMap;
import java.util.Map;

public class SmsGateway {
    private final Map<String, String> last = new HashMap<>();

    synchronized void send(String mobile, String code, String text) {
        last.put(mobile, code);
        System.out.println("[SMS " + mobile + "] " + text);
    }

    public synchronized String lastCode(String mobile) {
        return last.get(mobile);
    }
}
