/*
 * Parses JSON by recursive descent over a string held in memory, with one cursor, pos, shared by
 * all the private methods. parseValue looks at the next character and hands off to the object,
 * array, string, number or literal readers. Each reader leaves pos just past what it consumed.
 * Values are created through the factory, so the tree has that factory's representation. Errors
 * carry the current pos, so where pos stands when an error is built fixes the reported position.
 */
package com.pelmerio.commons.json;

import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.commons.util.io.StreamUtil;

import java.io.IOException;
import java.io.Reader;

/**
 * Parses JSON text, building the values through a JsonFactory.
 */
public class JsonParser {

    /**
     * Malformed text throws a JsonException naming the position where it was found.
     */
    public static Object fromJson(JsonFactory factory, Reader reader) throws JsonException {
        String text;
        try {
            // The whole reader is read into one String before parsing starts.
            text = StreamUtil.readString(reader);
        } catch(IOException ex) {
            throw new JsonException(ex);
        }
        JsonParser parser = new JsonParser(factory,text);
        Object value = parser.parseValue();
        parser.skipSpaces();
        // Trailing text is refused: for "1 2" the value ends at 1, the space is skipped and the
        // error reports position 2.
        if(parser.pos<text.length()) {
            throw parser.error("the end of the text");
        }
        return value;
    }

    private JsonFactory factory;
    private String text;
    private int pos;

    private JsonParser(JsonFactory factory, String text) {
        this.factory = factory;
        this.text = text;
    }

    private Object parseValue() throws JsonException {
        skipSpaces();
        // 0 stands for the end of text and falls to the default case, so empty text gives an error
        // at position 0.
        char c = pos<text.length() ? text.charAt(pos) : 0;
        switch(c) {
            case '{':
                return parseObject();
            case '[':
                return parseArray();
            case '"':
                return factory.createString(parseString());
            case 't':
                expectWord("true");
                return factory.createBoolean(true);
            case 'f':
                expectWord("false");
                return factory.createBoolean(false);
            case 'n':
                expectWord("null");
                return factory.createNull();
            default:
                // A leading '+' or '.' is not a number start, so "+1" and ".5" fail here.
                if(c=='-' || (c>='0' && c<='9')) {
                    return factory.createNumber(parseNumber());
                }
                throw error("a value");
        }
    }

    private Object parseObject() throws JsonException {
        Object object = factory.createObject();
        pos++;
        skipSpaces();
        if(accept('}')) {
            return object;
        }
        do {
            skipSpaces();
            // A trailing comma, as in {"a":1,}, fails here because '}' is not a quote.
            if(!text.startsWith("\"",pos)) {
                throw error("a property name");
            }
            String name = parseString();
            skipSpaces();
            expect(':');
            // A repeated name is passed on to setProperty; what happens then is up to the factory.
            factory.setProperty(object,name,parseValue());
            skipSpaces();
        } while(accept(','));
        expect('}');
        return object;
    }

    private Object parseArray() throws JsonException {
        Object array = factory.createArray();
        pos++;
        skipSpaces();
        if(accept(']')) {
            return array;
        }
        do {
            // After a trailing comma, as in [1,], parseValue meets ']' and reports that a value
            // was expected.
            factory.addArrayItem(array,parseValue());
            skipSpaces();
        } while(accept(','));
        expect(']');
        return array;
    }

    private String parseString() throws JsonException {
        StringBuilder b = new StringBuilder();
        pos++;
        while(pos<text.length()) {
            char c = text.charAt(pos++);
            if(c=='"') {
                return b.toString();
            }
            // Raw control characters and line breaks inside a string are kept as they are.
            if(c!='\\') {
                b.append(c);
                continue;
            }
            char e = pos<text.length() ? text.charAt(pos++) : 0;
            switch(e) {
                case '"': case '\\': case '/': b.append(e); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'n': b.append('\n'); break;
                case 'r': b.append('\r'); break;
                case 't': b.append('\t'); break;
                case 'u':
                    if(pos+4>text.length() || !text.substring(pos,pos+4).matches("[0-9a-fA-F]{4}")) {
                        throw error("4 hexadecimal digits");
                    }
                    b.append((char)Integer.parseInt(text.substring(pos,pos+4),16));
                    pos += 4;
                    break;
                default:
                    // Steps back so the error points at the bad escape character.
                    pos--;
                    throw error("an escape character");
            }
        }
        // The text ended before the closing quote, so the reported position is the text length.
        throw error("'\"'");
    }

    private double parseNumber() throws JsonException {
        int start = pos;
        // The scan only collects likely characters and Double.parseDouble decides, so "1.5e3"
        // gives 1500.0 while "1-2" is taken whole and fails.
        while(pos<text.length() && "+-0123456789.eE".indexOf(text.charAt(pos))>=0) {
            pos++;
        }
        try {
            return Double.parseDouble(text.substring(start,pos));
        } catch(NumberFormatException ex) {
            // Moves back so the error points at the start of the number.
            pos = start;
            throw error("a number");
        }
    }

    private void skipSpaces() {
        while(pos<text.length() && " \t\r\n".indexOf(text.charAt(pos))>=0) {
            pos++;
        }
    }

    private boolean accept(char c) {
        if(pos<text.length() && text.charAt(pos)==c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws JsonException {
        if(!accept(c)) {
            throw error("'"+c+"'");
        }
    }

    private void expectWord(String word) throws JsonException {
        if(!text.startsWith(word,pos)) {
            throw error(word);
        }
        pos += word.length();
    }

    private JsonException error(String expected) {
        return new JsonException(StringUtil.format("Expected {0} at position {1}",expected,pos));
    }
}
