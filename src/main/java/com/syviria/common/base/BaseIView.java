package com.syviria.common.base;

/**
 * What a presenter may call on its page; each page's own view interface extends it.
 */
public interface BaseIView {
}
