/*
 * Declares an empty package-private class with no fields or methods.
 */
package alrolia.utils;

class XFigExportPanel$1 {}
