/*
 * Empty package-private class with no fields or methods.
 */
package alrolia.annotate;

class AnnotationPanel$1 {}
