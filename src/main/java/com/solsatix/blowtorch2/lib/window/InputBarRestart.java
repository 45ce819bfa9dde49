/*
 * Decides whether input must restart by comparing previous and new type, options and two flags,
 * with an optional mask.
 */
package com.solsatix.blowtorch2.lib.window;

import android.text.InputType;

/**
 * 입력바 입력 재시작 필요 여부 판정 순수 로직.
 */
public final class InputBarRestart {

    private InputBarRestart() {}

    /**
     * 입력 재시작이 필요한지 판정. {@code force} 이거나 짝지은 값 중 하나라도 바뀌었으면 true.
     * {@code ignoreMultiLine} 이면 타입 비교에서 멀티라인 플래그(0x20000)를 뺀다.
     */
    public static boolean needed(int prevType, int type, int prevOptions, int options,
                                 boolean prevFlagA, boolean flagA, boolean prevFlagB, boolean flagB,
                                 boolean force, boolean ignoreMultiLine) {
        // Example: prevType 0x20001 and type 0x00001 differ only in bit 0x20000, so with this mask
        // they compare equal and give no restart on their own.
        if (ignoreMultiLine) {
            prevType &= ~InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            type &= ~InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        return force || prevFlagA != flagA || prevFlagB != flagB || prevType != type
                || prevOptions != options;
    }
}
