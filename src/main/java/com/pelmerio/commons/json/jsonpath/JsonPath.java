package com.pelmerio.commons.json.jsonpath;

import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.json.JsonFactory;

import java.util.List;

/**
 * A path to a value in a JSON value, made by JsonPathFactory.
 */
public class JsonPath {

    /**
     * Each step is a property name (String) or an array index (Integer).
     */
    private List<Object> steps;

    JsonPath(List<Object> steps) {
        this.steps = steps;
    }

    /**
     * Reads the value at the path; a step that is not there reads null.
     */
    public Object read(JsonFactory factory, Object value) throws JsonException {
        for(Object step : steps) {
            if(step instanceof Integer) {
                int index = (Integer)step;
                value = factory.isArray(value) && index<factory.getArrayCount(value) ? factory.getArrayItem(value,index) : null;
            } else {
                String name = (String)step;
                value = factory.isObject(value) && factory.hasProperty(value,name) ? factory.getProperty(value,name) : null;
            }
        }
        return value;
    }
}
