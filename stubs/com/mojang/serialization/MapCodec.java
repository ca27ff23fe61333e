// Stand-in for DataFixerUpper's MapCodec: a plain holder, nothing is serialized through it here.
package com.mojang.serialization;

public class MapCodec<A> {
}
