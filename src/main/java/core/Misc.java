package core;

/**
 * Marks the classes that handle the program's files beside its data classes. It has no members.
 */
public interface Misc
{
}
