package com.norvario.core.transactions;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Handles one token of a streaming JSON parse; BaseParser.JSONParser calls it for every token
 * inside the object or array being walked.
 */
public interface ParseDelegate {

    /**
     * token is the one just read and the parser stands on it, so getText and friends refer to that
     * token.
     */
    void parse(JsonParser parser, JsonToken token) throws IOException;
}
