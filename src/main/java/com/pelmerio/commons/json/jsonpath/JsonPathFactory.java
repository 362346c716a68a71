package com.pelmerio.commons.json.jsonpath;

import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes JsonPath objects from paths such as $.a.b[0] or a['b'][0]: an optional $, then steps
 * .name, [index] or ['name']. The first name may come without its dot.
 */
public class JsonPathFactory {

    private static final Pattern STEP = Pattern.compile("\\.([^.\\[\\]']+)|\\[(\\d+)\\]|\\['([^']*)'\\]");

    public static JsonPath get(String path) throws JsonException {
        String rest = path.startsWith("$") ? path.substring(1) : path;
        if(rest.length()>0 && rest.charAt(0)!='.' && rest.charAt(0)!='[') {
            rest = "."+rest;
        }
        List<Object> steps = new ArrayList<Object>();
        Matcher m = STEP.matcher(rest);
        for(int pos=0; pos<rest.length(); pos=m.end()) {
            if(!m.region(pos,rest.length()).lookingAt()) {
                throw new JsonException(StringUtil.format("Malformed JSON path {0}",path));
            }
            steps.add(m.group(2)!=null ? (Object)Integer.valueOf(m.group(2)) : m.group(1)!=null ? m.group(1) : m.group(3));
        }
        return new JsonPath(steps);
    }
}
