package com.mm.buss.talk;

/**
 * @brief 语音对讲的输出参数
 */
public class TalkOutParam
{
    /** Login error, SDK error, or 4 when a door station is not calling. */
    public int errorCode;
}
