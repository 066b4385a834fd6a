/*
 * Stand-in for the AndroidAutoSize library's CustomAdapt (me.jessyan:autosize, which no registry here
 * serves): an activity that says on which side, and with how many dp, its screen is laid out.
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
