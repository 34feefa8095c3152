/*
 * Paging callback: implementers respond when the page moves down or up.
 */
package com.obvozo.anan;

public interface MyInterface{
    void onPageDown();//向下翻页
    void onPageUp();//向上翻页
}
