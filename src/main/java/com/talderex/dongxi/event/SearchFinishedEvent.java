/*
 * Reports how many results a search returned and whether it was a DOULIST or a SHOW query; both
 * values are fixed at construction.
 */
package com.talderex.dongxi.event;

public class SearchFinishedEvent {
    private int resultNum;
    private QUERY_TYPE queryType;

    public int getResultNum() {
        return resultNum;
    }

    public QUERY_TYPE getQueryType() {
        return queryType;
    }

    public enum QUERY_TYPE {
        DOULIST, SHOW
    }

    public SearchFinishedEvent(QUERY_TYPE type, int number) {
        resultNum = number;
        queryType = type;
    }
}
